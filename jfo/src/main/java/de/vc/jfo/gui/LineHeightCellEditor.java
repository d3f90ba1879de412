/*
 * Shows and edits either the line-height correction or the font line height of a FontMappingRule
 * in a table cell, selected by the chooser mode given to the constructor. Editing loads the rule
 * into a chooser that has a listener, and each item change writes straight into the rule and ends
 * the edit. Rendering uses a second chooser without a listener.
 */
package de.vc.jfo.gui;

import de.vc.jfo.tools.FontMappingRule;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class LineHeightCellEditor extends AbstractCellEditor
        implements TableCellEditor, TableCellRenderer, ItemListener {
    LineHeightChooser chooserRenderer;
    LineHeightChooser chooserEditor;
    /**
     * Rule being edited; getCellEditorValue returns it and itemStateChanged writes into it.
     */
    private FontMappingRule rule;


    /**
     * MODE_LINE_HEIGHT_CORRECTION edits the line height correction and MODE_FONT_LINE_HEIGHT the
     * font line height.
     */
    public LineHeightCellEditor(int chooserMode) {
        chooserRenderer = new LineHeightChooser(chooserMode, true);
        chooserEditor = new LineHeightChooser(chooserMode, true);
        chooserEditor.addItemListener(this);
    }

    public Object getCellEditorValue() {
        return rule;
    }

    public Component getTableCellEditorComponent(
            JTable table, Object value, boolean isSelected, int row, int column) {
        rule = (FontMappingRule) value;
        // A null value leaves the chooser on its previous value and rule null, so later item
        // changes write nothing.
        if (rule != null)
            switch (chooserEditor.getMode()) {
                case LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION:
                    chooserEditor.setValue(rule.getLineHeightCorrection());
                    break;
                case LineHeightChooser.MODE_FONT_LINE_HEIGHT:
                    chooserEditor.setValue(rule.getFontLineHeight());
                    break;
            }
        return chooserEditor;
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Rendering shows the row's rule in its own chooser, which has no listener, so the edited
        // rule and the editing chooser stay as they are.
        FontMappingRule r = (FontMappingRule) value;
        if (r != null)
            chooserRenderer.setValue(chooserRenderer.getMode() == LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION ? r.getLineHeightCorrection() : r.getFontLineHeight());
        return chooserRenderer;
    }

    public void itemStateChanged(ItemEvent e) {
        if (rule != null)
            switch (chooserEditor.getMode()) {
                case LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION:
                    rule.setLineHeightCorrection(chooserEditor.getValue());
                    break;
                case LineHeightChooser.MODE_FONT_LINE_HEIGHT:
                    rule.setFontLineHeight(chooserEditor.getValue());
                    break;
            }
        // JTable then passes the rule to the model's setValueAt, which for FontMappingTableModel
        // columns 2 and 3 changes nothing, because the rule is already updated.
        fireEditingStopped();
    }


}
