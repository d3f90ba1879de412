package de.vc.jfo.gui;

import de.vc.jfo.Document;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.rtf.RTFImporter;
import de.vc.xml.SAXOutput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Stylesheet tab: turns an RTF template into an XSL stylesheet that writes the template as XSL-FO,
 * each MERGEFIELD replaced by the value of the element of that name.
 */
public class StylesheetWizardPanel extends SubTool
{
   private static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

   public StylesheetWizardPanel()
   {
      initForm("stylesheet", "stylesheet.template", "stylesheet.output-file");
      addStartButton("stylesheet.create", () ->
      {
         File rtf = file(rtfFile);
         File xsl = file(outputFile);
         return () -> create(rtf, xsl);
      });
   }

   @Override
   OutputFormat getOutputFormat()
   {
      return OutputFormat.XSL_STYLESHEET;
   }

   /** Creates the stylesheet xsl from the template rtf and returns the message. */
   static String create(File rtf, File xsl)
   {
      return report(rtf, xsl, () -> createStylesheet(rtf, xsl),
            "Created " + xsl + " from " + rtf, "Creation of a stylesheet from " + rtf + " failed: ");
   }

   /**
    * Imports rtf with each MERGEFIELD as an xsl:value-of of its name (a child of the data's root) and
    * writes the FO tree as the template for "/" into xsl (untouched on failure).
    */
   private static void createStylesheet(File rtf, File xsl) throws Exception
   {
      RTFImporter importer = new RTFImporter();
      importer.addFieldListener(c ->
      {
         String[] t = c.getInstructionTextTokens();
         if (t.length > 1 && t[0].trim().equalsIgnoreCase("MERGEFIELD"))
         {
            FormattingObject value = new FormattingObject("xsl:value-of");
            value.setAttribute("select", t[1].trim());
            Inline inline = new Inline();
            inline.addElement(value);
            c.setResult(inline);
         }
      });
      Document document;
      try (InputStream in = new FileInputStream(rtf))
      {
         document = importer.importDocument(in, rtf.getParent());
      }

      FormattingObject stylesheet = new FormattingObject("xsl:stylesheet");
      stylesheet.declareNamespace("xsl", XSL_NAMESPACE);
      stylesheet.declareNamespace("fo", Document.FO_NAMESPACE);
      stylesheet.setAttribute("version", "1.0");
      FormattingObject template = new FormattingObject("xsl:template");
      template.setAttribute("match", "/");
      FormattingObject data = new FormattingObject("xsl:for-each");
      data.setAttribute("select", "*");
      data.addElement(document);
      template.addElement(data);
      stylesheet.addElement(template);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
      handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      handler.setResult(new StreamResult(out));
      new SAXOutput(new LiteralFilter(handler)).run(stylesheet);
      Files.write(xsl.toPath(), out.toByteArray());
   }

   /**
    * Keeps the FO literal: doubles braces in attributes (not value templates), puts blank text
    * into xsl:text (else stripped).
    */
   private static class LiteralFilter extends XMLFilterImpl
   {
      LiteralFilter(TransformerHandler handler)
      {
         setContentHandler(handler);
      }

      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
      {
         AttributesImpl a = new AttributesImpl(atts);
         if (!uri.equals(XSL_NAMESPACE))
            for (int i = 0; i < a.getLength(); i++)
               a.setValue(i, a.getValue(i).replace("{", "{{").replace("}", "}}"));
         super.startElement(uri, localName, qName, a);
      }

      @Override
      public void characters(char[] ch, int start, int length) throws SAXException
      {
         boolean blank = length > 0 && new String(ch, start, length).isBlank();
         if (blank)
            super.startElement(XSL_NAMESPACE, "text", "xsl:text", new AttributesImpl());
         super.characters(ch, start, length);
         if (blank)
            super.endElement(XSL_NAMESPACE, "text", "xsl:text");
      }
   }
}
