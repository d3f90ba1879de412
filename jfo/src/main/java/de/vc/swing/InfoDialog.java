package de.vc.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal message box centred on its parent.
 */
public class InfoDialog
{
   private InfoDialog()
   {
   }

   /** Shows message in a modal dialog centred on parent and returns when it is closed. */
   public static void showCentered(Component parent, String message)
   {
      JOptionPane.showMessageDialog(parent, message);
   }
}
