/*
 * Presents the rules of one FontMapper as table rows ordered by input font name, and observes the
 * mapper so its changes rebuild the rows. Each cell looks up its rule by name, and columns 2 to 4
 * hand the rule itself to their cell editors. No rows appear until setFontMapper has been called.
 */
package de.vc.jfo.gui;

import de.vc.jfo.tools.FontMapper;
import de.vc.jfo.tools.FontMappingRule;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the mapping rules of a font mapper, sorted by input font.
 */
public class FontMappingTableModel extends AbstractTableModel implements Observer {
    private String[] colNames = new String[]{
        Resources.getResource("label.fontPattern"),
        Resources.getResource("label.foFont"),
        Resources.getResource("label.lineHeightCorrection"),
        Resources.getResource("label.fontLineHeight"),
        ""
    };
    /**
     * Sorted input-font names; row i shows the rule named namelist[i].
     */
    private String[] namelist;
    private FontMapper mapper;

    public FontMappingTableModel() {
    }

    public int getColumnCount() {
        return colNames.length;
    }

    public int getRowCount() {
        return namelist == null ? 0 : namelist.length;
    }

    @Override
    public String getColumnName(int idx) {
        return colNames[idx];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String name = namelist[rowIndex];
        FontMappingRule e = mapper.getMappingRule(name);
        switch (columnIndex) {
            case 0:
                return name;
            case 1:
                return e == null ? "" : e.getOutputFont();
            case 2:
            case 3:
            case 4:
                return e;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        String name = namelist[row];
        String vStr = String.valueOf(value).trim();
        // Blank input is dropped, so a rule can be neither renamed to an empty name nor given an
        // empty output font.
        if (vStr.length() == 0) return;
        switch (col) {
            case 0:
                // Renaming can move the rule's sort position, for example "Z" renamed to "A" moves
                // to the top, so the list is rebuilt.
                mapper.renameRule(name, vStr);
                rebuildNameList();
                break;
            case 1:
                mapper.getMappingRule(name).setOutputFont(vStr);
                break;
            // Columns 2 to 4 are edited in place by their cell editors, so the value JTable passes
            // here is ignored.
            default:
                break;
        }
    }

    public void setFontMapper(FontMapper mapper) {
        // The observer moves from the old mapper to the new one, so only the current mapper
        // triggers rebuilds.
        if (this.mapper != null)
            this.mapper.deleteObserver(this);
        this.mapper = mapper;
        if (this.mapper != null)
            this.mapper.addObserver(this);
        rebuildNameList();
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }


    private void rebuildNameList() {
        // Requires a non-null mapper; names are sorted afterwards, so entry order does not affect
        // row order.
        List entries = mapper.getEntries();
        namelist = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            FontMappingRule e = (FontMappingRule) entries.get(i);
            namelist[i] = e.getInputFont();
        }

        Arrays.sort(namelist);
        fireTableDataChanged();
    }

    public void update(Observable o, Object arg) {
        rebuildNameList();
        super.fireTableDataChanged();
    }
}
