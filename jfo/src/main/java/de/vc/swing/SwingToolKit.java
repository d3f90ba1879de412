package de.vc.swing;

import java.awt.Window;

import javax.swing.JTree;

/**
 * Small Swing helpers.
 */
public class SwingToolKit
{
   private SwingToolKit()
   {
   }

   /** Centres w on the screen. */
   public static void center(Window w)
   {
      w.setLocationRelativeTo(null);
   }

   /** Expands or collapses every row of tree. */
   public static void expandOrCollapseTree(JTree tree, boolean expand)
   {
      if (expand)
         for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
      else
         for (int i = tree.getRowCount() - 1; i >= 0; i--)
            tree.collapseRow(i);
   }
}
