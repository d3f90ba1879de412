/*
 * Checks how RTFImporter turns RTF tables and lists into FO, using the fo and x helpers of
 * RTFImporterTest. Bodies are built from LISTS, a list table with its overrides, and ROW, a
 * three-cell row definition with boxed cells. The tests cover column widths derived from cell
 * boundaries, merged and nested cells, borders, list numbering that resumes or restarts, forced
 * symbol bullets and footer tables. One test also renders to plain text and matches the cell and
 * list order with a regex.
 */
package de.vc.jfo.rtf;

import static de.vc.jfo.rtf.RTFImporterTest.fo;
import static de.vc.jfo.rtf.RTFImporterTest.x;
import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.renderer.FOP2Renderer;
import de.vc.jfo.renderer.OutputFormat;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class TableListImportTest
{
   static final String LISTS = "{\\*\\listtable{\\list{\\listlevel\\levelnfc23{\\leveltext\\'01\\u8226 ?;}}\\listid1}"
      + "{\\list{\\listlevel\\levelnfc0{\\leveltext\\'02\\'00.;}\\fi-360\\li720}{\\listlevel\\levelnfc4"
      + "{\\leveltext\\'02\\'01);}\\fi-360\\li1440}\\listid2}}"
      + "{\\*\\listoverridetable{\\listoverride\\listid1\\ls1}{\\listoverride\\listid2\\ls2}}";
   static final String BOX = "\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs";
   /**
    * trgaph108 is a 5.4pt cell padding, and trleft-108 shifts the table 5.4pt left. Every cell is
    * boxed, and the first has background colour 1.
    */
   static final String ROW = "\\trowd\\trgaph108\\trleft-108" + BOX + "\\clcbpat1\\cellx3000" + BOX + "\\cellx6000" + BOX
      + "\\cellx9000";

   /** A nested table, a row defined at its end and lists; a list numbers on after another one. */
   @Test
   void tableAndListsBecomeFOAndText() throws Exception
   {
      // The \itap2 cells form a table nested in cell B2, whose row is defined only at its end by
      // \nesttableprops. The \nonesttables group is not expected in the output. After B3 the outer
      // row gets its definition from ROW inside a group. The Dot paragraph (ls1) comes between
      // Two/Again and Three, all ls2.
      String body = LISTS + ROW + "\\pard\\intbl A1\\cell A2\\cell A3\\cell\\row\\pard\\intbl B1\\cell"
         + "\\pard\\intbl\\itap2 N1\\nestcell N2\\nestcell{\\*\\nesttableprops\\trowd\\trgaph108\\clbrdrb\\brdrdb"
         + "\\cellx1200\\cellx2400\\nestrow}{\\nonesttables\\par}\\pard\\intbl\\itap1 B2\\cell B3\\cell{" + ROW + "\\row}"
         + "\\pard\\ls2 One\\par\\pard\\ls2\\ilvl1 Sub\\par\\pard\\ls2 Two\\par\\pard\\ls2\\ilvl1 Again\\par"
         + "\\pard\\ls1 Dot\\par\\pard\\ls2 Three\\par";
      Node d = fo(new RTFImporter(), body);
      // Only the two outer rows are counted, because the nested table sits inside a cell.
      assertEquals("2", x(d, "count(//flow/table/table-body/table-row)"));
      // Column 1 runs from trleft -108 to 3000, which is 3108 twips or 155.4pt. Column 3 runs from
      // 6000 to 9000, which is 3000 twips or 150pt.
      assertEquals("155.4pt 150pt -5.4pt", x(d, "concat(//flow/table/table-column[1]/@column-width, ' ',"
         + " //flow/table/table-column[3]/@column-width, ' ', //flow/table/@start-indent)"));
      assertEquals("#ff0000 solid 5.4pt", x(d, "concat(//table-cell[.='A1']/@background-color, ' ',"
         + " //table-cell[.='A1']/@border-top-style, ' ', //table-cell[.='A1']/@padding-left)"));
      assertEquals("N2", x(d, "//flow/table//table-row[2]/table-cell[2]/table//table-cell[2]"));
      assertEquals("B2", x(d, "//flow/table//table-row[2]/table-cell[2]/block"));
      assertEquals("double", x(d, "//table-cell[.='N1']/@border-bottom-style"));
      // The string value of a list-block joins each label and its text.
      assertEquals("1.Onea)Sub2.Twoa)Again", x(d, "//flow/list-block[1]"));
      assertEquals("1", x(d, "count(//flow/list-block[1]/list-item[2]//list-block/list-item)"));
      assertEquals("\u2022Dot", x(d, "//flow/list-block[2]"));
      // The ls2 numbering goes on at 3 after the bullet list.
      assertEquals("3.Three", x(d, "//flow/list-block[3]"));

      ByteArrayOutputStream txt = new ByteArrayOutputStream();
      new FOP2Renderer().render(RTFImporterTest.load(new RTFImporter(), RTFImporterTest.HEAD + body + "}"), txt,
         OutputFormat.TXT);
      String text = txt.toString(StandardCharsets.UTF_8);
      // \W+ between cells accepts whatever separators the TXT output puts between them.
      assertTrue(text.matches("(?s).*A1\\W+A2\\W+A3.*B1\\W+N1\\W+N2.*1\\. One\\s+a\\) Sub\\s+2\\. Two.*"), text);
   }

   /** \\ls2 restarts the list of \\ls1 (Word's "restart numbering"). */
   @Test
   void overrideWithStartAtRestartsNumbering() throws Exception
   {
      Node d = fo(new RTFImporter(), "{\\*\\listtable{\\list{\\listlevel\\levelnfc1{\\leveltext\\'02\\'00.;}}\\listid3}}"
         + "{\\*\\listoverridetable{\\listoverride\\listid3\\listoverridecount0\\ls1}{\\listoverride\\listid3"
         + "\\listoverridecount1{\\lfolevel\\listoverridestartat\\levelstartat1}\\ls2}}\\pard\\ls1 a\\par\\pard\\ls1 b\\par"
         + "\\pard x\\par\\pard\\ls2 c\\par\\pard\\ls2 d\\par");
      assertEquals("I.aII.b I.cII.d", x(d, "concat(//flow/list-block[1], ' ', //flow/list-block[2])"));
   }

   @Test
   void columnsComeFromAllRowBoundariesAndMergesSpan() throws Exception
   {
      // No \trleft is given, so cells start at 0. The union of both rows' boundaries (1000, 2000,
      // 2500, 3000) gives columns of 1000, 1000, 500 and 500 twips, which are 50, 50, 25 and 25pt.
      Node d = fo(new RTFImporter(), "\\trowd\\clvmgf\\cellx1000\\clmgf\\cellx2000\\clmrg\\cellx3000"
         + "\\pard\\intbl a\\cell b\\cell\\cell\\row\\trowd\\clvmrg\\cellx1000\\cellx2500\\cellx3000"
         + "\\pard\\intbl\\cell c\\cell d\\cell\\row\\pard x\\par");
      assertEquals("50pt 50pt 25pt 25pt", x(d, "concat(//table-column[1]/@column-width, ' ', //table-column[2]/@column-width,"
         + " ' ', //table-column[3]/@column-width, ' ', //table-column[4]/@column-width)"));
      // "a" spans both rows through clvmgf/clvmrg. "b" covers 1000 to 3000, which is three
      // columns. "c" follows the merged cell and covers 1000 to 2500, which is columns 2 and 3.
      assertEquals("2 3 2 2", x(d, "concat(//table-cell[.='a']/@number-rows-spanned, ' ',"
         + " //table-cell[.='b']/@number-columns-spanned, ' ', //table-cell[.='c']/@column-number, ' ',"
         + " //table-cell[.='c']/@number-columns-spanned)"));
   }

   @Test
   void forcedBulletAndFooterTable() throws Exception
   {
      RTFImporter importer = new RTFImporter();
      importer.getConfiguration().setForceSymbolBullet(true);
      importer.getConfiguration().setCompatibilityMode(RTF2FOCompatibilityMode.FOP_0205);
      Node d = fo(importer, LISTS + "{\\footer\\pard Foot\\par}\\pard\\ls1 x\\par");
      assertEquals("Symbol \u2022", x(d, "concat(//list-item-label/block/@font-family, ' ', //list-item-label)"));
      assertEquals("Foot", x(d, "//static-content/table/table-body/table-row/table-cell/block"));
      // The footer table's row is as tall as the footer region's extent.
      assertEquals(x(d, "//region-after/@extent"), x(d, "//static-content//table-row/@height"));
   }
}
