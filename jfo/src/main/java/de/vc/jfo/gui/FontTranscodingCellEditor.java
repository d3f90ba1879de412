/*
 * Uses one check box as both renderer and editor for cells holding a FontMappingRule. The box is
 * ticked and enabled only for a rule with transcodings, so the user can only untick it. Unticking
 * clears the rule's transcodings and stops editing, and the table gets back the same rule object.
 */
package de.vc.jfo.gui;

import de.vc.jfo.tools.FontMappingRule;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Check box telling whether a font mapping rule transcodes; unticking clears the transcoding.
 */
public class FontTranscodingCellEditor extends AbstractCellEditor
      implements TableCellEditor, TableCellRenderer, ActionListener
{
   private JCheckBox box = new JCheckBox();
   /**
    * The rule of the cell last rendered or edited; actionPerformed changes this rule.
    */
   private FontMappingRule rule;

   public FontTranscodingCellEditor()
   {
      box.setHorizontalAlignment(JCheckBox.CENTER);
      box.addActionListener(this);
   }

   public Object getCellEditorValue()
   {
      return rule;
   }

   public Component getTableCellEditorComponent(
      JTable table, Object value, boolean isSelected, int row, int column)
   {
      rule = (FontMappingRule) value;
      box.setSelected(rule != null && rule.hasTranscodings());
      // A box that starts unticked is disabled and can never be ticked here.
      box.setEnabled(box.isSelected());
      box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      return box;
   }

   public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      return getTableCellEditorComponent(table, value, isSelected, row, column);
   }

   public void actionPerformed(ActionEvent e)
   {
      if (rule != null && !box.isSelected())
         rule.clearTranscoding();
      // Ends the edit so that the table takes the changed rule from getCellEditorValue.
      fireEditingStopped();
   }
}
