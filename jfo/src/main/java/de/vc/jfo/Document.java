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

/**
 * An XSL-FO document: the fo:root with its layout-master-set and page-sequences.
 * <p>
 * A builder creates the tree so (any child may also be added with {@code addElement(Object)};
 * strings are text):
 * <ul>
 * <li>{@code new Document()}: fo:root declaring xmlns:fo, with an empty fo:layout-master-set
 * ({@link #getLayoutMasterSet()}); {@link #setBaseURL(String)} for relative resources.</li>
 * <li>{@code new SimplePageMaster(name)} (holds region-body, -before, -after: getRegionBody() ...)
 * added with {@link #addPageMaster(SimplePageMaster)}.</li>
 * <li>{@code new PageSequence(masterName)} (holds an fo:flow for xsl-region-body: getFlow()) added
 * with {@link #addPageSequence(PageSequence)}; {@code ps.addStaticContent(new
 * StaticContent("xsl-region-before"))} puts headers and footers before the flow.</li>
 * <li>Flow content (package de.vc.jfo.flow): {@code new Block()}, {@code new BlockContainer()},
 * {@code new Inline()}/{@code new Inline(text)}, {@code block.add(inline)}, {@code inline.add(text)},
 * {@code new Wrapper()}, {@code new BasicLink(destination, external)}, {@code new PageNumber()},
 * {@code new PageNumberCitation(refId)}, {@code new FOCharacter(c)}, {@code new ExternalGraphic(src)}
 * with setContentWidth/setContentHeight.</li>
 * <li>Tables: {@code new Table()} (holds a TableBody: getBody()), {@code table.addColumn(new
 * TableColumn(width))}, {@code body.addElement(new TableRow())}, {@code row.addElement(new
 * TableCell())}; a cell needs at least one block.</li>
 * <li>Lists: {@code new ListBlock()} holds {@code new ListItem()}; {@code item.getLabel().add(block)},
 * {@code item.getBody().addElement(block)}.</li>
 * </ul>
 */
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

   /**
    * @return the base URL for relative resources such as extracted images, or null
    */
   public String getBaseURL()
   {
      return baseURL;
   }

   public void setBaseURL(String baseURL)
   {
      this.baseURL = baseURL;
   }

   /**
    * Sends the document as SAX events, e.g. to a formatter.
    */
   public void fireSaxEvents(ContentHandler handler) throws SAXException
   {
      new SAXOutput(handler).run(this);
   }

   /**
    * Writes the document as XML in UTF-8.
    */
   public void writeTo(OutputStream out) throws IOException
   {
      try
      {
         TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
         handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
         handler.setResult(new StreamResult(out));
         fireSaxEvents(handler);
      }
      catch (Exception e)
      {
         throw new IOException("Cannot write the FO document: " + e.getMessage(), e);
      }
   }
}
