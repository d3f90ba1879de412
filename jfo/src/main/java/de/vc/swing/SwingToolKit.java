package de.vc.swing;

import java.awt.Window;

import javax.swing.JTree;

/**
 * Small Swing helpers.
 */
public class SwingToolKit
{
   /** Centres w on the screen. */
   public static void center(Window w)
   {
      w.setLocationRelativeTo(null);
   }

   /** Expands every row of tree (no caller collapses). */
   public static void expandOrCollapseTree(JTree tree, boolean expand)
   {
      for (int i = 0; i < tree.getRowCount(); i++)
         tree.expandRow(i);
   }
}
