package de.vc.jfo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vc.jfo.rtf.RTFImporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StylesheetWizardPanelTest
{
   @TempDir
   Path dir;

   /** Creates the stylesheet from the template and applies it to the data. */
   private String apply(String rtf, String data) throws Exception
   {
      File in = dir.resolve("letter.rtf").toFile();
      Files.writeString(in.toPath(), rtf);
      File out = dir.resolve("letter.xsl").toFile();
      String message = StylesheetWizardPanel.create(in, out);
      assertTrue(message.startsWith("Created"), message);
      StringWriter fo = new StringWriter();
      TransformerFactory.newInstance().newTransformer(new StreamSource(out))
         .transform(new StreamSource(new StringReader(data)), new StreamResult(fo));
      return fo.toString();
   }

   /** The fields take the values of the data; the blank between them stays. */
   @Test
   void mergeFieldsSelectData() throws Exception
   {
      String fo = apply("{\\rtf1\\ansi Dear {\\field{\\*\\fldinst MERGEFIELD Name}{\\fldrslt x}} "
            + "{\\field{\\*\\fldinst MERGEFIELD \"City\"}{\\fldrslt y}}\\par}",
            "<data><Name>Ann</Name><City>Rome</City></data>");
      assertTrue(fo.replaceAll("<[^>]*>", "").contains("Dear Ann Rome"), fo);
   }

   /** Without fields the stylesheet writes the document itself, braces in attributes included. */
   @Test
   void templateWithoutFieldsIsReproduced() throws Exception
   {
      String rtf = "{\\rtf1\\ansi One  {\\b two} {\\field{\\*\\fldinst HYPERLINK \"http://x/\\{a\\}\"}{\\fldrslt link}}\\par}";
      ByteArrayOutputStream doc = new ByteArrayOutputStream();
      new RTFImporter().importDocument(new ByteArrayInputStream(rtf.getBytes()), null).writeTo(doc);
      String fo = apply(rtf, "<data/>");
      assertEquals(doc.toString("UTF-8").replaceFirst("<\\?.*?\\?>", ""), fo.replaceFirst("<\\?.*?\\?>", ""));
   }

   @Test
   void failureWritesNothing() throws Exception
   {
      File out = dir.resolve("out.xsl").toFile();
      File in = dir.resolve("in.rtf").toFile();
      Files.writeString(in.toPath(), "plain text");
      assertTrue(StylesheetWizardPanel.create(in, out).contains("not a RTF stream"));
      assertFalse(out.exists());
   }
}
