/*
 * Builds an XSL-FO tree rooted at fo:root with the fo namespace declared and a layout-master-set
 * as its first child. Page masters go into that set, and page sequences are appended after it.
 * Output runs through SAXOutput, either to any ContentHandler or to a JAXP identity transformer
 * that serializes the events as UTF-8 XML.
 */
package de.vc.jfo;

import de.vc.jfo.pagination.LayoutMasterSet;
import de.vc.jfo.pagination.PageSequence;
import de.vc.jfo.pagination.SimplePageMaster;
import de.vc.xml.SAXOutput;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** An XSL-FO document: the fo:root with its layout-master-set and page-sequences. */
public class Document extends FormattingObject
{
   public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";

   private String baseURL;

   public Document()
   {
      super("fo:root");
      declareNamespace("fo", FO_NAMESPACE);
      addElement(new LayoutMasterSet());
   }

   public LayoutMasterSet getLayoutMasterSet()
   {
      // This relies on the constructor adding the layout-master-set first; addPageSequence only
      // appends, so it stays at index 0.
      return (LayoutMasterSet) getElements().get(0);
   }

   public void addPageMaster(SimplePageMaster master)
   {
      getLayoutMasterSet().addElement(master);
   }

   public void addPageSequence(PageSequence sequence)
   {
      addElement(sequence);
   }

   /** @return the base URL for relative resources such as extracted images, or null */
   public String getBaseURL()
   {
      return baseURL;
   }

   public void setBaseURL(String baseURL)
   {
      this.baseURL = baseURL;
   }

   /** Sends the document as SAX events, e.g. to a formatter. */
   public void fireSaxEvents(ContentHandler handler) throws SAXException
   {
      new SAXOutput(handler).run(this);
   }

   /** Writes the document as XML in UTF-8. */
   public void writeTo(OutputStream out) throws IOException
   {
      try
      {
         // A TransformerHandler created without a stylesheet copies the SAX events it receives
         // unchanged to its Result.
         TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
         handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
         // The result must be set before any events are fired.
         handler.setResult(new StreamResult(out));
         fireSaxEvents(handler);
      }
      catch (Exception e)
      {
         // Every failure, configuration and SAX errors included, leaves as an IOException that
         // keeps the cause.
         throw new IOException("Cannot write the FO document: " + e.getMessage(), e);
      }
   }
}
