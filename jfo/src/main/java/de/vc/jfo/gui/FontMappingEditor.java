/*
 * Shows and edits one FontMapper: a ListEditorPanel wraps a table whose FontMappingTableModel
 * lists the mapper's rules, with custom line-height and transcoding editors on columns 2 to 4. The
 * constructor lays out the components, configures the columns, and then loads the configured
 * default mapper through setMapper. A containing editor later swaps mappers with setMapper and
 * reads them back with getMapper. The add, remove and remove-all buttons route to actionPerformed,
 * which edits the mapper directly and leaves the table display to the model.
 */
package de.vc.jfo.gui;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.tools.FontMapper;
import de.vc.swing.ListEditorPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Panel for editing the rules of a single font mapping.
 */
class FontMappingEditor extends JPanel implements ActionListener {
    //construct the frame
    public static void main(String[] agrs) {
        // Opens the panel alone in a frame that exits the application on close, showing the mapper
        // the constructor loaded.
        JFrame frame = new JFrame();
        frame.getContentPane().add(new FontMappingEditor());
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        frame.pack();
        frame.show();
    }

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel controlPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    ListEditorPanel listEditor = new ListEditorPanel();
    JTable mappingTable = new JTable();
    FontMapper mapping;
    JLabel defFontLabel = new JLabel();
    JTextField defaultFont = new JTextField();

    //Construct the panel
    public FontMappingEditor() {
        // Any exception from layout or column setup is only printed; setMapper is the last step,
        // so a failure before it leaves mapping unset.
        try {
            jbInit();
            // The default-font field and label are hidden, yet setMapper still fills the field and
            // getMapper still reads it back, so the mapper's default font passes through
            // unchanged.
            defaultFont.setVisible(false);
            defFontLabel.setVisible(false);
            this.setPreferredSize(new Dimension(300, 200));

            // The model is set before any column is configured, because JTable builds its column
            // model from the model, which creates the indexes 2 to 4 used below.
            mappingTable.setModel(new FontMappingTableModel());
            mappingTable.setRowHeight(20);
            // line height correction
            mappingTable.getColumnModel().getColumn(2).setMinWidth(90);
            mappingTable.getColumnModel().getColumn(2).setMaxWidth(120);
            // MODE_LINE_HEIGHT_CORRECTION edits the line height correction and MODE_FONT_LINE_HEIGHT
            // (column 3) the font line height.
            // The same class acts as renderer and editor.
            mappingTable.getColumnModel().getColumn(2).setCellRenderer(new LineHeightCellEditor(LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION));
            mappingTable.getColumnModel().getColumn(2).setCellEditor(new LineHeightCellEditor(LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION));

            // font line height
            mappingTable.getColumnModel().getColumn(3).setMinWidth(90);
            mappingTable.getColumnModel().getColumn(3).setMaxWidth(120);
            mappingTable.getColumnModel().getColumn(3).setCellRenderer(new LineHeightCellEditor(LineHeightChooser.MODE_FONT_LINE_HEIGHT));
            mappingTable.getColumnModel().getColumn(3).setCellEditor(new LineHeightCellEditor(LineHeightChooser.MODE_FONT_LINE_HEIGHT));

            // transcoding column
            mappingTable.getColumnModel().getColumn(4).setMinWidth(20);
            mappingTable.getColumnModel().getColumn(4).setMaxWidth(20);
            mappingTable.getColumnModel().getColumn(4).setWidth(20);
            FontTranscodingCellEditor ed = new FontTranscodingCellEditor();
            FontTranscodingCellEditor rend = new FontTranscodingCellEditor();
            mappingTable.getColumnModel().getColumn(4).setCellEditor(ed);
            mappingTable.getColumnModel().getColumn(4).setCellRenderer(rend);
            setMapper(JFOConfig.instance().getDefaultFontMapper().cloned());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("add")) {
            // Adds a placeholder rule keyed "<new>"; the user then renames it in column 0, which
            // the model passes to renameRule.
            mapping.addMappingRule("<new>", "<new>");
        } else if (e.getActionCommand().equals("remove-all")) {
            mapping.clearMapping();
        } else if (e.getActionCommand().equals("remove")) {
            FontMappingTableModel m = (FontMappingTableModel) mappingTable.getModel();
            // Input-font names are collected for all selected rows before any rule is removed,
            // because the rows index the model's sorted name list, which may be rebuilt between
            // removals and shift later rows.
            ArrayList selectedNames = new ArrayList();
            int[] rows = mappingTable.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                selectedNames.add(String.valueOf(m.getValueAt(rows[i], 0)));
            }
            for (Iterator it = selectedNames.iterator(); it.hasNext();) {
                mapping.removeMappingRule(it.next().toString());
            }
        }
    }

    /**
     * Writes the field's text back into the mapper before returning it, so callers get the default
     * font as it stands in the panel.
     */
    protected FontMapper getMapper() {
        // Blank or whitespace-only text is stored as null; for example "  " becomes null, while "
        // Serif " is stored untrimmed.
        String font = defaultFont.getText();
        if ((font == null) || (font.trim().length() == 0)) {
            font = null;
        }
        mapping.setDefaultFont(font);
        return mapping;
    }

    /**
     * The table model moves its observer to the new mapper and rebuilds its rows, so the previous
     * mapper's rules disappear from the table.
     */
    protected void setMapper(FontMapper mapper) {
        defaultFont.setText(mapper.getDefaultFont());
        this.mapping = mapper;
        ((FontMappingTableModel) mappingTable.getModel()).setFontMapper(mapper);
        this.repaint();
    }

    //Component initialization
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        controlPanel.setLayout(gridBagLayout1);
        // The table sits inside the list editor, whose buttons report to this panel's
        // actionPerformed with "add", "remove" or "remove-all".
        listEditor.setListComponent(mappingTable);
        listEditor.addButtonActionListener(this);
        defFontLabel.setText(Resources.getResource("label.defaultFont"));
        this.add(listEditor, java.awt.BorderLayout.CENTER);
        this.add(controlPanel, java.awt.BorderLayout.SOUTH);
        controlPanel.add(defFontLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(8, 4, 4, 0), 0, 0));
        controlPanel.add(defaultFont, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(8, 4, 4, 4), 0, 0));
    }


}
