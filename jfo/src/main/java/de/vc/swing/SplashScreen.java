package de.vc.swing;

import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Window without decoration that shows an image while the program starts.
 */
public class SplashScreen extends JWindow
{
   public SplashScreen(URL image)
   {
      JLabel label = image != null ? new JLabel(new ImageIcon(image)) : new JLabel();
      label.setBorder(BorderFactory.createEtchedBorder());
      getContentPane().add(label);
      pack();
   }

   public void centerMe()
   {
      SwingToolKit.center(this);
   }
}
