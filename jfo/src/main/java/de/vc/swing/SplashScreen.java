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
   /** @param image the image to show; with null the window stays empty */
   public SplashScreen(URL image)
   {
      JLabel label = image != null ? new JLabel(new ImageIcon(image)) : new JLabel();
      label.setBorder(BorderFactory.createEtchedBorder());
      getContentPane().add(label);
      pack();
   }

   /** Centres the window on the screen. */
   public void centerMe()
   {
      SwingToolKit.center(this);
   }
}
