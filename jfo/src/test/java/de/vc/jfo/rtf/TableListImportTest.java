package de.vc.jfo.rtf;

import static de.vc.jfo.rtf.RTFImporterTest.fo;
import static de.vc.jfo.rtf.RTFImporterTest.x;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.renderer.FOP2Renderer;
import de.vc.jfo.renderer.OutputFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

class TableListImportTest
{
   static final String LISTS = "{\\*\\listtable{\\list{\\listlevel\\levelnfc23{\\leveltext\\'01\\u8226 ?;}\\fi-360\\li720}"
      + "\\listid1}{\\list{\\listlevel\\levelnfc0\\levelstartat1{\\leveltext\\'02\\'00.;}\\fi-360\\li720}"
      + "{\\listlevel\\levelnfc4\\levelstartat1{\\leveltext\\'02\\'01);}\\fi-360\\li1440}\\listid2}}"
      + "{\\*\\listoverridetable{\\listoverride\\listid1\\ls1}{\\listoverride\\listid2\\ls2}}";
   static final String BOX = "\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs";
   static final String ROW = "\\trowd\\trgaph108\\trleft-108" + BOX + "\\clcbpat1\\cellx3000" + BOX + "\\cellx6000" + BOX
      + "\\cellx9000";
   static final String NESTED = "{\\*\\nesttableprops\\trowd\\trgaph108\\clbrdrb\\brdrdb\\cellx1200\\cellx2400\\nestrow}";
   static final String DOCUMENT = LISTS + ROW + "\\pard\\intbl A1\\cell A2\\cell A3\\cell\\row\\pard\\intbl B1\\cell"
      + "\\pard\\intbl\\itap2 N1\\nestcell N2\\nestcell" + NESTED + "{\\nonesttables\\par}\\pard\\intbl\\itap1 B2\\cell B3\\cell"
      + "{" + ROW + "\\row}\\pard\\intbl C1\\cell C2\\cell C3\\cell\\row"
      + "\\pard\\ls1\\fi-360\\li720 Dot\\par\\pard\\ls2\\fi-360\\li720 One\\par"
      + "\\pard\\ls2\\ilvl1\\fi-360\\li1440 Sub\\par\\pard\\ls2\\fi-360\\li720 Two\\par\\pard\\ls2\\ilvl1 Again\\par"
      + "\\pard After\\par";

   @Test
   void tableAndListsBecomeFOAndPDF(@TempDir File dir) throws Exception
   {
      Node d = fo(new RTFImporter(), DOCUMENT);
      assertEquals("3", x(d, "count(//flow/table/table-body/table-row)"));
      assertEquals("B1", x(d, "//flow/table//table-row[2]/table-cell[1]"));
      assertEquals("155.4pt 150pt -5.4pt", x(d, "concat(//flow/table/table-column[1]/@column-width, ' ',"
         + " //flow/table/table-column[3]/@column-width, ' ', //flow/table/@start-indent)"));
      assertEquals("#ff0000 solid 5.4pt", x(d, "concat(//table-cell[.='A1']/@background-color, ' ',"
         + " //table-cell[.='A1']/@border-top-style, ' ', //table-cell[.='A1']/@padding-left)"));
      assertEquals("N2", x(d, "//flow/table//table-row[2]/table-cell[2]/table//table-cell[2]"));
      assertEquals("B2", x(d, "//flow/table//table-row[2]/table-cell[2]/block"));
      assertEquals("double", x(d, "//table-cell[.='N1']/@border-bottom-style"));
      assertEquals("•Dot", x(d, "//flow/list-block[1]/list-item"));
      assertEquals("1.Onea)Sub2.Twoa)Again", x(d, "//flow/list-block[2]"));
      assertEquals("1", x(d, "count(//flow/list-block[2]/list-item[2]//list-block/list-item)"));

      File pdf = new File(dir, "t.pdf");
      try (var out = Files.newOutputStream(pdf.toPath()))
      {
         new FOP2Renderer().render(RTFImporterTest.load(new RTFImporter(), RTFImporterTest.HEAD + DOCUMENT + "}"), out,
            OutputFormat.PDF);
      }
      // pdftotext (poppler-utils) checks the layout where it is installed.
      assumeTrue(new File("/usr/bin/pdftotext").exists());
      Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
      String text = new String(p.getInputStream().readAllBytes());
      assertTrue(text.matches("(?s).*A1 +A2 +A3.*B1 +N1 +N2 +B3.*C1 +C2 +C3.*1\\. One\\s+a\\) Sub\\s+2\\. Two.*"), text);
   }

   @Test
   void columnsComeFromAllRowBoundariesAndMergesSpan() throws Exception
   {
      Node d = fo(new RTFImporter(), "\\trowd\\clvmgf\\cellx1000\\clmgf\\cellx2000\\clmrg\\cellx3000"
         + "\\pard\\intbl a\\cell b\\cell\\cell\\row\\trowd\\clvmrg\\cellx1000\\cellx2500\\cellx3000"
         + "\\pard\\intbl\\cell c\\cell d\\cell\\row\\pard x\\par");
      assertEquals("50pt 50pt 25pt 25pt", x(d, "concat(//table-column[1]/@column-width, ' ', //table-column[2]/@column-width,"
         + " ' ', //table-column[3]/@column-width, ' ', //table-column[4]/@column-width)"));
      assertEquals("2 3", x(d, "concat(//table-cell[.='a']/@number-rows-spanned, ' ',"
         + " //table-cell[.='b']/@number-columns-spanned)"));
      assertEquals("2 2 2", x(d, "concat(count(//table-row[1]/table-cell), ' ', //table-cell[.='c']/@column-number, ' ',"
         + " //table-cell[.='c']/@number-columns-spanned)"));
   }

   @Test
   void numberingCountsAcrossLevelsAndRestarts() throws Exception
   {
      String item = "\\pard\\ls2\\ilvl";
      Node d = fo(new RTFImporter(), LISTS + item + "0 A\\par" + item + "1 a\\par" + item + "1 b\\par" + item
         + "0 B\\par" + item + "1 c\\par\\pard\\ls1 x\\par" + item + "0 C\\par");
      assertEquals("1.Aa)ab)b2.Ba)c", x(d, "//flow/list-block[1]"));
      assertEquals("3.C", x(d, "//flow/list-block[3]"));
   }

   @Test
   void forcedBulletIsASymbolDot() throws Exception
   {
      RTFImporter importer = new RTFImporter();
      importer.getConfiguration().setForceSymbolBullet(true);
      Node d = fo(importer, LISTS + "\\pard\\ls1 x\\par");
      assertEquals("Symbol \u2022", x(d, "concat(//list-item-label/block/@font-family, ' ', //list-item-label)"));
   }

   @Test
   void footerInTableStretchesItsRow() throws Exception
   {
      RTFImporter importer = new RTFImporter();
      importer.getConfiguration().setCompatibilityMode(RTF2FOCompatibilityMode.FOP_0205);
      Node d = fo(importer, "{\\footer\\pard Foot\\par}\\pard Text\\par");
      assertEquals("Foot", x(d, "//static-content/table/table-body/table-row/table-cell/block"));
      assertEquals(x(d, "//region-after/@extent"), x(d, "//static-content//table-row/@height"));
   }
}
