/*
 * Builds a one-page FO document model holding a bordered block and a bold inline. It serializes
 * the model with writeTo and parses the result back to check the written attributes. It then
 * replays the same model through fireSaxEvents into a DOM and requires that DOM to equal the
 * parsed tree.
 */
package de.vc.jfo;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.FontSupport;
import de.vc.jfo.flow.*;
import de.vc.jfo.pagination.PageSequence;
import de.vc.jfo.pagination.SimplePageMaster;
import de.vc.util.Measure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class DocumentTest
{
   private static Element fo(org.w3c.dom.Document d, String name)
   {
      // Returns the first element of that local name in the FO namespace, or null. The match
      // depends on the parser being namespace-aware.
      return (Element) d.getElementsByTagNameNS(Document.FO_NAMESPACE, name).item(0);
   }

   @Test
   void writesAndFiresFoDocument() throws Exception
   {
      Document doc = new Document();
      doc.addPageMaster(new SimplePageMaster("A4"));
      PageSequence ps = new PageSequence("A4");
      doc.addPageSequence(ps);
      Block b = new Block();
      Measure w = new Measure(Measure.POINTS, 1);
      b.getBorder().setTopWidth(w);
      b.getBorder().setBottomWidth(w);
      b.getBorder().setLeftWidth(w);
      b.getBorder().setRightWidth(w);
      b.getBorder().setTopStyle(Border.STYLE_SOLID);
      // All four widths are an equal 1pt, so optimize folds them into the border-width shorthand
      // and drops border-top-width, as the asserts on block show. The top style stays as its own
      // attribute.
      b.getBorder().optimize();
      Inline i = new Inline("bold");
      i.getFont().setWeight(FontSupport.WEIGHT_BOLD);
      ps.getFlow().addElement(b.add(i));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.writeTo(out);
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      org.w3c.dom.Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
      Element block = fo(d, "block");
      assertEquals("1pt", block.getAttribute("border-width"));
      assertEquals("", block.getAttribute("border-top-width"));
      assertEquals("solid", block.getAttribute("border-top-style"));
      assertEquals("bold", fo(d, "inline").getAttribute("font-weight"));

      TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
      DOMResult sax = new DOMResult();
      th.setResult(sax);
      doc.fireSaxEvents(th);
      // Merges adjacent text nodes in the parsed tree before isEqualNode compares the two trees
      // node by node.
      d.normalizeDocument();
      assertTrue(d.getDocumentElement().isEqualNode(((org.w3c.dom.Document) sax.getNode()).getDocumentElement()));
   }
}
