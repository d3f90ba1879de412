package de.vc.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal message box centred on its parent.
 */
public class InfoDialog
{
   /** Shows message and returns when the dialog is closed. */
   public static void showCentered(Component parent, String message)
   {
      JOptionPane.showMessageDialog(parent, message);
   }
}
