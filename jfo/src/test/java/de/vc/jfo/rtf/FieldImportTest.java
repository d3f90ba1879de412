package de.vc.jfo.rtf;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.Document;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.importer.ImportParameters;
import de.vc.jfo.renderer.FOP2Renderer;
import de.vc.jfo.renderer.OutputFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FieldImportTest
{
   @TempDir
   Path dir;

   static String fld(String inst, String result)
   {
      return "{\\field{\\*\\fldinst " + inst + "}{\\fldrslt " + result + "}}";
   }

   Document load(String body, FieldListener... listeners) throws Exception
   {
      ImportParameters p = new ImportParameters();
      p.setImagePathFile(dir.resolve("img").toFile());
      RTFImporter importer = new RTFImporter(p);
      for (FieldListener l : listeners)
      {
         importer.addFieldListener(l);
      }
      String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}" + body + "}";
      return importer.importDocument(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)), dir.toString());
   }

   static String fo(Document d) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      d.writeTo(out);
      return out.toString(StandardCharsets.UTF_8);
   }

   @Test
   void fieldsBookmarksAndPictureRender() throws Exception
   {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
      Document d = load("{\\footer\\pard Page " + fld("PAGE", "1") + " of " + fld("NUMPAGES", "1") + "\\par}"
         + "\\pard Visit " + fld("HYPERLINK \"http://example.com/\"", "Example") + "\\par"
         + "\\pard {\\*\\bkmkstart here}Here{\\*\\bkmkend here} is page " + fld("PAGEREF here \\\\h", "9") + "\\par"
         + "\\pard Sign " + fld("SYMBOL 169", "?") + "\\par\\pard Name: "
         + fld("{FORMTEXT }{\\*\\formfield{\\fftype0{\\*\\ffname Text1}{\\*\\ffdeftext Anna}}}", "Anna") + "\\par"
         + "\\pard " + fld("IF 1 = 1 \"yes\" \"no\"", "yes") + "\\par"
         + "\\pard {\\*\\shppict{\\pict\\pngblip\\picwgoal720\\pichgoal360 " + HexFormat.of().formatHex(png.toByteArray())
         + "}}{\\nonshppict{\\pict\\wmetafile8 00}}\\par");
      String fo = fo(d);
      assertTrue(fo.contains("<fo:external-graphic") && !fo.contains("Text1"), fo);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new FOP2Renderer().render(d, out, OutputFormat.XML_TREE_FOP);
      String areas = out.toString(StandardCharsets.UTF_8);
      assertTrue(areas.contains("dest=http://example.com/") && areas.contains("<image"), areas);
      String text = areas.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
      for (String s : new String[] { "Page 1 of 1", "Visit Example", "Here is page 1", "Sign \u00a9", "Name: Anna", "yes" })
      {
         assertTrue(text.contains(s), s + " in " + text);
      }
   }

   @Test
   void externalListenersComeFirstAndReplaceResults() throws Exception
   {
      List<String> seen = new ArrayList<>();
      FieldListener merge = c ->
      {
         seen.add(c.getInstructionText());
         if (c.hasInstructionToken("MERGEFIELD", true) || c.hasInstructionToken("X", true))
         {
            c.setResult(new Inline("Ann"));
         }
      };
      String fo = fo(load("\\pard " + fld("MERGEFIELD Name", "Name?") + fld("PAGE", "1") + fld("PAGE X", "1") + "\\par", merge));
      assertEquals(List.of("MERGEFIELD Name", "PAGE", "PAGE X"), seen);
      assertFalse(fo.contains("Name?"), fo);
      assertEquals(1, fo.split("<fo:page-number").length - 1, fo);
      assertEquals(3, fo.split("Ann").length, fo);
   }

   @Test
   void instructionTokensFollowQuotingAndVisibility() throws Exception
   {
      FieldContext[] field = new FieldContext[1];
      load("\\pard " + fld("IF {\\v hid} = \"a b\" x\\\\\"y \"t\"", "r") + "\\par", c -> field[0] = c);
      assertArrayEquals(new String[] { "IF", "hid", "=", "a b", "x\"y", "t" }, field[0].getInstructionTextTokens());
      assertEquals("r", field[0].getDefaultResultText());
   }

   @Test
   void bookmarksBecomeUniqueIds() throws Exception
   {
      String fo = fo(load("\\pard {\\*\\bkmkstart b1}A{\\*\\bkmkend b1}{\\*\\bkmkstart b1}B "
         + fld("PAGEREF b1", "1") + fld("HYPERLINK \\\\l \"b1\"", "go") + "\\par"));
      assertEquals(2, fo.split(" id=\"b1\"").length, fo);
      assertTrue(fo.contains("ref-id=\"b1\"") && fo.contains("internal-destination=\"b1\""), fo);
   }

   @Test
   void pictureIsWrittenAndTranscoded() throws Exception
   {
      File orig = dir.resolve("orig.xml").toFile(), cfg = dir.resolve("cfg.xml").toFile();
      JFOConfig.instance().saveTo(orig);
      Files.writeString(cfg.toPath(), "<jfo-config><image-transcoder input='wmf' output='png' command='cp ?I ?O'/></jfo-config>");
      String fo;
      try
      {
         assertTrue(JFOConfig.loadFrom(cfg.toURI().toURL()));
         fo = fo(load("\\pard{\\pict\\wmetafile8\\picwgoal1440\\picscalex50 0102ab}{\\pict\\emfblip 01}\\par"));
      }
      finally
      {
         JFOConfig.loadFrom(orig.toURI().toURL());
      }
      File[] files = dir.resolve("img").toFile().listFiles();
      assertEquals(2, files.length);
      File png = files[0].getName().endsWith("-tc.png") ? files[0] : files[1];
      assertArrayEquals(new byte[] { 1, 2, (byte) 0xab }, Files.readAllBytes(png.toPath()));
      assertTrue(fo.contains(png.toURI().toString()) && fo.contains("content-width=\"36pt\""), fo);
      assertEquals(1, fo.split("<fo:external-graphic").length - 1, fo);
   }
}
