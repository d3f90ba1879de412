/*
 * Checks that FontMappingTableModel edits the FontMapper it shows and picks up rules added to that
 * mapper directly. It also checks that the line-height and transcoding cell editors change only
 * the rule being edited.
 */
package de.vc.jfo.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.tools.FontMapper;
import de.vc.jfo.tools.FontMappingRule;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class FontMappingTableModelTest
{
   @Test
   void tableEditsTheMapper()
   {
      FontMapper mapper = new FontMapper();
      FontMappingRule arial = mapper.addMappingRule("Arial*", "Helvetica");
      FontMappingRule courier = mapper.addMappingRule("Courier*", "Courier");
      FontMappingTableModel model = new FontMappingTableModel();
      model.setFontMapper(mapper);
      model.setValueAt("Times*", 0, 0);
      // After the first rule is renamed to Times*, row 0 shows Courier*, so rows are reordered
      // after a rename.
      assertEquals("Courier*", model.getValueAt(0, 0));
      model.setValueAt("Times-Roman", 1, 1);
      // A blank output font is not stored, so Times-Roman stays in place.
      model.setValueAt(" ", 1, 1);
      assertEquals("Times-Roman", mapper.mapFontName("Times New Roman"));
      mapper.addMappingRule("<new>", "<new>");
      assertEquals(3, model.getRowCount());

      // painting another row while one is edited leaves the edit with its own rule
      LineHeightCellEditor cell = new LineHeightCellEditor(LineHeightChooser.MODE_LINE_HEIGHT_CORRECTION);
      LineHeightChooser chooser = (LineHeightChooser) cell.getTableCellEditorComponent(null, arial, true, 2, 2);
      // Rendering row 0 with the courier rule between getting the editor and setValue must not
      // redirect the editor, so only arial gets 120.
      cell.getTableCellRendererComponent(null, courier, false, false, 0, 2);
      chooser.setValue(120);
      assertEquals("120 0", arial.getLineHeightCorrection() + " " + courier.getLineHeightCorrection());
      arial.setTranscoding('a', 'b');
      JCheckBox box = (JCheckBox) new FontTranscodingCellEditor().getTableCellEditorComponent(new JTable(), arial, false, 2, 4);
      // The box is ticked because arial has a transcoding, and clicking it removes all of them.
      assertTrue(box.isSelected());
      box.doClick(0);
      assertFalse(arial.hasTranscodings());
   }
}
