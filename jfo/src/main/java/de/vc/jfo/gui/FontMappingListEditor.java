/*
 * Lets the user browse, add, remove and tune every font mapper registered in JFOConfig. The top
 * half is a table backed by ListTableModel, which reads a lazily cached, sorted array of mappers.
 * The bottom half is a FontMappingEditor that updateEditor points at the selected mapper and
 * titles with its ID and renderer. Every change to the registered set clears the cache before the
 * table is told its data changed, so the next row query reloads from the configuration.
 * updateFields selects the mapper that best matches the current compatibility mode.
 */
package de.vc.jfo.gui;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.tools.FontMapper;
import de.vc.swing.InfoDialog;
import de.vc.swing.ListEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class FontMappingListEditor extends JSplitPane implements ListSelectionListener, ActionListener {
    JTable mapperList = new JTable();
    ListEditorPanel mapperListPanel = new ListEditorPanel();
    FontMappingEditor editor = new FontMappingEditor();
    private TitledBorder editorBorder = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140)), "");
    /**
     * Registered mappers in sorted order; null means getFontMappers reloads them on its next call.
     */
    private FontMapper[] mappers;

    public FontMappingListEditor() {
        super(JSplitPane.VERTICAL_SPLIT);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void updateConfiguration() {
    }



    void updateFields() {
        // Clearing the cache first makes both the change notification and the search below see the
        // current configuration.
        mappers = null;
        ((AbstractTableModel) mapperList.getModel()).fireTableDataChanged();
        String renderer = JFOConfig.instance().getRTF2FOConfig().getCompatibilityMode().getName();

        int idx = 0;
        int match = -1;

        // we look for the best match
        FontMapper[] mappers = getFontMappers();
        // The highest score wins, and ties keep the earlier index because the test is strict; for
        // example, scores 0, 2, 2 select row 1. Since match starts at -1, row 0 stays selected
        // when every score is -1 or lower.
        for (int i = 0; i < mappers.length; i++) {
            int cm = mappers[i].matches(renderer);
            if (cm > match) {
                match = cm;
                idx = i;
            }
        }

        mapperList.setRowSelectionInterval(idx, idx);
        updateEditor();
        repaint();
    }


    protected void updateEditor() {
        FontMapper fm = getSelectedMapping();
        editor.setMapper(fm);
        // For example, ID "x1" and renderer "print" give "x1: print", while a global mapper
        // without an ID gives "<for all renderers>".
        String title = fm.hasID() ? fm.getID() + ": " : "";
        title += fm.isGlobalMapper() ? "<for all renderers>" : fm.getForRenderer();
        editorBorder.setTitle(title);
    }

    protected FontMapper getSelectedMapping() {
        FontMapper[] m = getFontMappers();
        int current = mapperList.getSelectedRow();
        // Clamps the selection: no selection (-1) falls back to row 0 and an index past the end
        // falls back to the last row.
        current = Math.min(Math.max(0, current), m.length - 1);
        return m[current];
    }

    private FontMapper[] getFontMappers() {
        if (mappers == null) {
            mappers = JFOConfig.instance().listFontMappers();
            // Arrays.sort uses the mappers' natural ordering, and the table's row indexes follow
            // this sorted order.
            Arrays.sort(mappers);
        }
        return mappers;
    }


    //Component initialization
    private void jbInit()
            throws Exception {
        editorBorder.setTitlePosition(TitledBorder.TOP);
        mapperList.setModel(new ListTableModel());
        mapperList.getSelectionModel().addListSelectionListener(this);
        // Columns 3 and 4 get separate editor and renderer instances, because each instance keeps
        // the mapper it last showed; a shared one would let painting another row change which
        // mapper an edit writes to.
        mapperList.getColumnModel().getColumn(3).setCellEditor(new MyLineHeightEditor(LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION));
        mapperList.getColumnModel().getColumn(3).setCellRenderer(new MyLineHeightEditor(LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION));
        mapperList.getColumnModel().getColumn(4).setCellEditor(new MyLineHeightEditor(LineHeightChooser.MODE_FONT_LINE_HEIGHT));
        mapperList.getColumnModel().getColumn(4).setCellRenderer(new MyLineHeightEditor(LineHeightChooser.MODE_FONT_LINE_HEIGHT));


        mapperList.setRowHeight(20);
        mapperList.getColumnModel().getColumn(0).setMinWidth(80);
        mapperList.getColumnModel().getColumn(0).setMaxWidth(120);
        mapperList.getColumnModel().getColumn(1).setMinWidth(40);
        mapperList.getColumnModel().getColumn(1).setMaxWidth(80);
        mapperList.getColumnModel().getColumn(3).setMinWidth(130);
        mapperList.getColumnModel().getColumn(3).setMaxWidth(150);
        mapperList.getColumnModel().getColumn(4).setMinWidth(130);
        mapperList.getColumnModel().getColumn(4).setMaxWidth(150);
        mapperList.getColumnModel().getColumn(5).setMaxWidth(50);
        mapperListPanel.setListComponent(mapperList);
        // With remove-all hidden, only "add" and "remove" reach actionPerformed.
        mapperListPanel.getRemoveAllButton().setVisible(false);
        mapperListPanel.addButtonActionListener(this);
        editor.setBorder(editorBorder);
        this.setDividerLocation(200);
        this.setTopComponent(mapperListPanel);
        this.setBottomComponent(editor);
    }


    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a selection drag are skipped, so the editor is reloaded once
        // per final selection.
        if (e.getValueIsAdjusting()) return;
        updateEditor();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("add")) addMapping();
        else if (e.getActionCommand().equals("remove")) removeMapping();
    }

    private void addMapping() {
        // Cleared before registering, so the next getRowCount reloads the array including the new
        // mapper.
        mappers = null;
        FontMapper m = new FontMapper();
        m.setForRenderer("NewRenderer");
        JFOConfig.instance().registerFontMapper(m);
        ((ListTableModel) mapperList.getModel()).fireTableDataChanged();
    }

    private void removeMapping() {
        FontMapper m = getSelectedMapping();
        // The global mapper cannot be removed: the user gets a dialog and the configuration stays
        // unchanged.
        if (m.isGlobalMapper())
            InfoDialog.showCentered(this, "Can't remove default font mapping.");
        else {
            mappers = null;
            JFOConfig.instance().unregisterFontMapper(m);
            ((ListTableModel) mapperList.getModel()).fireTableDataChanged();
        }
    }


    private class ListTableModel extends AbstractTableModel {

        /**
         * The six columns are renderer, ID, default font, the two line-height settings shown
         * through MyLineHeightEditor, and the number of rules.
         */
        String[] colNames = new String[]{
            Resources.getResource("label.forRenderer"),
            "ID",
            Resources.getResource("label.defaultFont"),
            Resources.getResource("label.lineHeightCorrection"),
            Resources.getResource("label.fontLineHeight"),
            Resources.getResource("label.NoRules")
        };

        public ListTableModel() {
        }

        public int getColumnCount() {
            return colNames.length;
        }

        public int getRowCount() {
            return getFontMappers().length;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            FontMapper m = getFontMappers()[row];
            // Column 0 is editable only for non-global mappers, columns 1 to 4 for every mapper,
            // and column 5 (rule count) never.
            return (col == 0 && !m.isGlobalMapper()) ||
                    (col >= 1 && col <= 4);
        }

        @Override
        public void setValueAt(Object v, int row, int col) {
            FontMapper m = getFontMappers()[row];
            String vs = String.valueOf(v).trim();
            FontMapper collision;

            switch (col) {
                case 0:
                    // A renderer collision only warns, and the name is assigned anyway, since an
                    // ID can tell the two mappers apart; for example, an empty name where a
                    // default mapper already exists shows the default-renderer message.
                    collision = JFOConfig.instance().getFontMapperFor(vs, false);

                    if ((collision != null) && (collision != m)) {
                        String message;
                        if (vs.length() == 0) {
                            message = "There is already a default renderer in this list!";
                        } else {
                            message = "There is already a renderer for '" + vs + "' in this list!";
                        }
                        message += " You should use an ID to distinguish them.";
                        InfoDialog.showCentered(FontMappingListEditor.this, message);
                    }
                    m.setForRenderer(vs);
                    updateEditor();
                    break;
                case 1:
                    // An empty ID skips the duplicate check and is stored; a non-empty ID held by
                    // another mapper is rejected and the old ID kept.
                    if (vs.length() > 0) {
                        collision = JFOConfig.instance().getFontMapperByID(vs);
                        if ((collision != null) && (collision != m)) {
                            InfoDialog.showCentered(FontMappingListEditor.this,
                                    "ERROR: There is already a renderer with ID " + vs + " in the list!" + " Please remove the existing mapping rule or rename the ID.");
                            return;
                        }
                    }
                    m.setID(vs);
                    // Refreshes the editor's border title, which shows the ID and renderer.
                    updateEditor();
                    break;
                // Columns 3 and 4 have no case here: MyLineHeightEditor writes the values straight
                // into the mapper, so the mapper that JTable passes back from getCellEditorValue
                // needs no handling.
                case 2:
                    m.setDefaultFont(vs);
                    break;
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            FontMapper m = getFontMappers()[rowIndex];
            switch (columnIndex) {
                case 0:
                    return m.isGlobalMapper() ? "<all>" : m.getForRenderer();
                case 1:
                    return m.getID();
                case 2:
                    return m.getDefaultFont();
                // Columns 3 and 4 return the mapper itself so MyLineHeightEditor can read and
                // write its line-height settings.
                case 3:
                    return m;
                case 4:
                    return m;
                case 5:
                    return String.valueOf(m.getEntries().size());
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int idx) {
            return colNames[idx];
        }
    }


    /**
     * Renders and edits one line-height setting of a mapper row through a LineHeightChooser,
     * choosing the setting by the chooser's mode, and writes each change into the mapper as soon
     * as the chooser reports it.
     */
    private class MyLineHeightEditor extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer, ItemListener {
        LineHeightChooser chooserEditor;
        /**
         * Mapper of the row most recently shown or edited; itemStateChanged writes into it.
         */
        private FontMapper mapper;


        /**
         * MODE_LINE_HEIGHT_CORRECTION edits the line height correction and MODE_FONT_LINE_HEIGHT the
         * font line height, matching columns 3 and 4.
         */
        public MyLineHeightEditor(int chooserMode) {
            chooserEditor = new LineHeightChooser(chooserMode, false);
            chooserEditor.addItemListener(this);
        }

        public Object getCellEditorValue() {
            return mapper;
        }

        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row, int column) {
            mapper = (FontMapper) value;
            // A null value leaves the chooser showing its previous value.
            if (mapper != null)
                switch (chooserEditor.getMode()) {
                    case LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION:
                        chooserEditor.setValue(mapper.getLineHeightCorrection());
                        break;
                    case LineHeightChooser.MODE_FONT_LINE_HEIGHT:
                        chooserEditor.setValue(mapper.getFontLineHeight());
                        break;
                }
            return chooserEditor;
        }

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Rendering reuses the editing path and therefore also replaces mapper, which is why
            // rendering and editing use separate instances.
            return getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        public void itemStateChanged(ItemEvent e) {
            if (mapper != null)
                switch (chooserEditor.getMode()) {
                    case LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION:
                        mapper.setLineHeightCorrection(chooserEditor.getValue());
                        break;
                    case LineHeightChooser.MODE_FONT_LINE_HEIGHT:
                        mapper.setFontLineHeight(chooserEditor.getValue());
                        break;
                }
            // The value is already written above; stopCellEditing only tells JTable the edit has
            // ended.
            stopCellEditing();
        }
    }
}
