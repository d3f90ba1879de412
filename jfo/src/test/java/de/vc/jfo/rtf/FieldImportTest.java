/*
 * Imports RTF fields, bookmarks, form fields and pictures with RTFImporter and checks the FO it
 * produces; one test also checks the area tree FOP lays out. Field listeners passed to the
 * importer see each field before the built-in handling and may set its result. Pictures are
 * written under the temporary directory, going through a configured command where one exists.
 */
package de.vc.jfo.rtf;

import static de.vc.jfo.rtf.RTFImporterTest.fo;
import static de.vc.jfo.rtf.RTFImporterTest.x;
import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.env.JFOConfigTest;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.importer.ImportParameters;
import de.vc.jfo.renderer.FOP2Renderer;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.tools.ImageMetaData;
import de.vc.jfo.tools.NativeCmdImageTranscode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

class FieldImportTest
{
   @TempDir
   Path dir;

   static String fld(String inst, String result)
   {
      // Wraps an instruction and its stored result in an RTF field group.
      return "{\\field{\\*\\fldinst " + inst + "}{\\fldrslt " + result + "}}";
   }

   RTFImporter importer(FieldListener... listeners)
   {
      ImportParameters p = new ImportParameters();
      // Picture files go to dir/img, which pictureIsWrittenAndTranscoded lists afterwards.
      p.setImagePathFile(dir.resolve("img").toFile());
      RTFImporter importer = new RTFImporter(p);
      for (FieldListener l : listeners)
      {
         importer.addFieldListener(l);
      }
      return importer;
   }

   @Test
   void fieldsBookmarksAndPictureRender() throws Exception
   {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
      // The 4x4 PNG is written as hex inside \shppict, with a WMF in \nonshppict as the
      // alternative. In RTF, "\\\\h" in Java reads as an escaped backslash, so the PAGEREF
      // instruction ends in \h. SYMBOL 169 is decimal for U+00A9, ©.
      String body = "{\\footer\\pard Page " + fld("PAGE", "1") + " of " + fld("NUMPAGES", "1") + "\\par}"
         + "\\pard Visit " + fld("HYPERLINK \"http://example.com/\"", "Example") + "\\par"
         + "\\pard {\\*\\bkmkstart b}Here{\\*\\bkmkend b}{\\*\\bkmkstart b} is page " + fld("PAGEREF b \\\\h", "9")
         + fld("HYPERLINK \\\\l \"b\"", " go") + "\\par\\pard Sign " + fld("SYMBOL 169", "?") + "\\par\\pard Name: "
         + fld("{FORMTEXT }{\\*\\formfield{\\fftype0{\\*\\ffname Text1}{\\*\\ffdeftext Anna}}}", "Anna") + "\\par"
         + "\\pard " + fld("IF 1 = 1 \"yes\" \"no\"", "yes") + "\\par"
         + "\\pard {\\*\\shppict{\\pict\\pngblip\\picwgoal720\\pichgoal360 " + HexFormat.of().formatHex(png.toByteArray())
         + "}}{\\nonshppict{\\pict\\wmetafile8 00}}\\par";
      // The bookmark b is opened twice but yields only one id, and the \l hyperlink points to it
      // as an internal destination.
      assertEquals("1 b", x(fo(importer(), body), "concat(count(//*[@id='b']), ' ', //basic-link[.=' go']/@internal-destination)"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Rendering to FOP's area tree resolves page numbers, so PAGEREF's stored 9 becomes page 1.
      new FOP2Renderer().render(RTFImporterTest.load(importer(), RTFImporterTest.HEAD + body + "}"), out,
         OutputFormat.XML_TREE_FOP);
      String areas = out.toString(StandardCharsets.UTF_8);
      assertTrue(areas.contains("dest=http://example.com/") && areas.contains("<image"), areas);
      // Tags become spaces and runs of whitespace collapse, so text split across areas can be
      // matched as phrases.
      String text = areas.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
      for (String s : new String[] { "Page 1 of 1", "Visit Example", "Here is page 1 go", "Sign \u00a9", "Name: Anna", "yes" })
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
      Node d = fo(importer(merge), "\\pard " + fld("MERGEFIELD Name", "Name?") + fld("PAGE", "1") + fld("PAGE X", "1") + "\\par");
      // The listener sees each field's instruction text in document order, including built-in
      // fields such as PAGE.
      assertEquals(List.of("MERGEFIELD Name", "PAGE", "PAGE X"), seen);
      // The two replaced fields give AnnAnn. Plain PAGE stays one page-number element, while PAGE
      // X is replaced because the listener set a result.
      assertEquals("AnnAnn 1", x(d, "concat(//flow/block, ' ', count(//page-number))"));
   }

   @Test
   void instructionTokensFollowQuotingAndVisibility() throws Exception
   {
      FieldContext[] field = new FieldContext[1];
      // In RTF, \\ is one backslash, so the instruction holds x\"y, whose escaped quote gives the
      // token x"y. The hidden text hid still counts as a token, and the quotes keep "a b" together
      // as one token.
      fo(importer(c -> field[0] = c), "\\pard " + fld("IF {\\v hid} = \"a b\" x\\\\\"y \"t\"", "r") + "\\par");
      assertArrayEquals(new String[] { "IF", "hid", "=", "a b", "x\"y", "t" }, field[0].getInstructionTextTokens());
      // A FieldInfo built from the same tokens with null gives an empty default result.
      assertEquals("r|", field[0].getDefaultResultText() + "|" + new FieldInfo(field[0].getInstructionTokens(), null).getDefaultResultText());
   }

   @Test
   void ifFieldChoosesItsAlternative() throws Exception
   {
      String[] gender = { "F" };
      FieldListener merge = c ->
      {
         if (c.hasInstructionToken("MERGEFIELD", true))
         {
            c.setResult(new Inline(gender[0]));
         }
      };
      String body = "\\pard " + fld("IF 1 = 2 \"yes-branch\" \"no-branch\"", "yes-branch") + "|"
         + fld("IF 1 = 1 \"yes-branch\" \"no-branch\"", "") + "|" + fld("IF 10 > 9 number text", "") + "|"
         + fld("IF b <= a \"t\"", "saved") + "|" + fld("IF 1 ~ 1 a b", "kept") + "|" + fld("IF 1 =", "short") + "|"
         + fld("IF " + fld("MERGEFIELD Gender", "G") + " = \"F\" \"Ms.\" \"Mr.\"", "Ms.") + "\\par";
      // Trace: 1 = 2 takes the else text, and 1 = 1 takes yes-branch despite the empty stored
      // result. 10 > 9 compares numbers and picks the unquoted word. A false test without an else
      // part yields empty text, replacing saved. The unknown operator ~ and the too-short IF keep
      // their stored results. The nested MERGEFIELD is resolved by the listener before the
      // comparison.
      assertEquals("no-branch|yes-branch|number||kept|short|Ms.", x(fo(importer(merge), body), "//flow/block"));
      gender[0] = "M";
      // Changing the merged value to M switches the nested IF to its else text.
      assertTrue(x(fo(importer(merge), body), "//flow/block").endsWith("|Mr."));
   }

   @Test
   void formFieldsShowTheirResult() throws Exception
   {
      String box = "{\\*\\formfield{\\fftype1\\ffres%d\\ffdefres1{\\*\\ffname Check1}}}";
      String list = "{\\*\\formfield{\\fftype2\\ffres%d\\ffdefres0{\\*\\ffname Dropdown1}{\\*\\ffl Red}{\\*\\ffl Green}}}";
      // \ffres25 leaves the default in force. Box 1 therefore uses \ffdefres1 and shows ☒, while
      // box 2 with \ffres0 shows ☐. Dropdown 1 falls back to entry 0, Red, and dropdown 2 picks
      // entry 1, Green.
      String body = "\\pard " + fld("FORMCHECKBOX " + box.formatted(25), "") + fld("FORMCHECKBOX " + box.formatted(0), "")
         + fld("{FORMDROPDOWN }" + list.formatted(25), "") + "|" + fld("FORMDROPDOWN " + list.formatted(1), "") + "\\par";
      Node d = fo(importer(), body);
      assertEquals("\u2612\u2610 Red|Green", x(d, "concat(//character[1]/@character, //character[2]/@character, ' ', //flow/block)"));
   }

   /** A WMF goes through the configured command; an EMF without transcoder is left out. */
   @Test
   void pictureIsWrittenAndTranscoded() throws Exception
   {
      Node d;
      try
      {
         // cp copies the input to the output, so the png holds exactly the WMF's bytes.
         assertTrue(JFOConfigTest.load("<jfo-config><image-transcoder input='wmf' output='png' command='cp ?I ?O'/></jfo-config>"));
         d = fo(importer(), "\\pard{\\pict\\wmetafile8\\picwgoal1440\\picscalex50 0102ab}{\\pict\\emfblip 01}\\par");
      }
      finally
      {
         // Restored before the assertions run, because d has already been built.
         JFOConfigTest.restoreDefaults();
      }
      File[] files = dir.resolve("img").toFile().listFiles();
      assertEquals(2, files.length);
      // One file is the stored WMF and the other the transcoded picture, whose name ends in
      // -tc.png.
      File png = files[0].getName().endsWith("-tc.png") ? files[0] : files[1];
      assertArrayEquals(new byte[] { 1, 2, (byte) 0xab }, Files.readAllBytes(png.toPath()));
      // \picwgoal1440 twips is 72 pt, and \picscalex50 halves it to 36 pt. The EMF has no
      // transcoder and produces no graphic, so the count is 1.
      assertEquals("1 36pt url('" + png.toURI() + "')", x(d, "concat(count(//external-graphic), ' ', //external-graphic/@content-width,"
         + " ' ', //external-graphic/@src)"));
   }

   /** A converter that writes much to its output and error streams is not blocked. */
   @Test
   void chattyConverterFinishes() throws Exception
   {
      // The script writes 200000 bytes to stdout and another 200000 to stderr before copying, more
      // than a pipe usually buffers, so it finishes only if both streams are read while it runs.
      // The preemptive timeout fails the test instead of letting it hang.
      Path sh = Files.writeString(dir.resolve("c.sh"), "head -c 200000 /dev/zero; head -c 200000 /dev/zero >&2; cp $1 $2");
      Path in = Files.write(dir.resolve("a.wmf"), new byte[] { 7 });
      NativeCmdImageTranscode t = new NativeCmdImageTranscode("wmf", "png", "sh " + sh + " ?I ?O");
      String out = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> t.transcodeFile(in.toString(), false, new ImageMetaData()));
      assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(Path.of(out)));
   }
}
