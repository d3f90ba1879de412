/*
 * Creates an XSLT stylesheet from an RTF template that contains merge and hyperlink fields. It
 * then applies that stylesheet to a small XML data document and checks the text and link in the
 * resulting FO.
 */
package de.vc.jfo.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
   @Test
   void stylesheetFromTemplateSelectsData(@TempDir Path dir) throws Exception
   {
      File in = dir.resolve("letter.rtf").toFile(), out = dir.resolve("letter.xsl").toFile();
      // The merge field names appear both bare and quoted, and the hyperlink target escapes its
      // braces as \{ and \}.
      Files.writeString(in.toPath(), "{\\rtf1\\ansi Dear {\\field{\\*\\fldinst MERGEFIELD Name}{\\fldrslt x}} "
         + "{\\field{\\*\\fldinst MERGEFIELD \"City\"}{\\fldrslt y}} {\\field{\\*\\fldinst HYPERLINK \"http://x/\\{a\\}\"}"
         + "{\\fldrslt link}}\\par}");
      String message = StylesheetWizardPanel.create(in, out);
      assertTrue(message.startsWith("Created"), message);
      StringWriter fo = new StringWriter();
      TransformerFactory.newInstance().newTransformer(new StreamSource(out))
         .transform(new StreamSource(new StringReader("<data><Name>Ann</Name><City>Rome</City></data>")), new StreamResult(fo));
      String text = fo.toString();
      // Tags are stripped before matching. Name and City take the data values Ann and Rome in
      // place of the stored results x and y, and the link keeps its unescaped target x/{a}.
      assertTrue(text.replaceAll("<[^>]*>", "").contains("Dear Ann Rome link") && text.contains("x/{a}"), text);
   }
}
