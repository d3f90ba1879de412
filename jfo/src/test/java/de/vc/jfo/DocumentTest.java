package de.vc.jfo;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.FontSupport;
import de.vc.jfo.attributes.Values;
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
   static Document sample()
   {
      Document doc = new Document();
      SimplePageMaster spm = new SimplePageMaster("A4");
      spm.setHeight(new Measure(Measure.CM, 29.7));
      spm.setWidth(new Measure(Measure.CM, 21));
      spm.getRegionBody().getMargin().setMarginTop(new Measure(Measure.CM, 1.5));
      spm.getRegionAfter().setDisplayAlign(Values.DISPLAY_ALIGN_AFTER);
      doc.addPageMaster(spm);
      PageSequence ps = new PageSequence("A4");
      doc.addPageSequence(ps);
      StaticContent header = new StaticContent("xsl-region-before");
      Block hb = new Block();
      hb.addElement("Page ");
      hb.addElement(new PageNumber());
      header.addElement(hb);
      ps.addStaticContent(header);

      Block b = new Block();
      b.setLanguage("en-US");
      Measure w = new Measure(Measure.POINTS, 1);
      b.getBorder().setTopWidth(w);
      b.getBorder().setBottomWidth(w);
      b.getBorder().setLeftWidth(w);
      b.getBorder().setRightWidth(w);
      b.getBorder().setTopStyle(Border.STYLE_SOLID);
      b.getBorder().optimize();
      b.addElement("Plain ");
      Inline i = new Inline("bold");
      i.getFont().setWeight(FontSupport.WEIGHT_BOLD);
      i.setUnderline(true);
      i.setLineThrough(true);
      i.setUnderline(false);
      ps.getFlow().addElement(b.add(i));

      Table t = new Table();
      t.addColumn(new TableColumn(new Measure(Measure.CM, 5)));
      TableRow row = new TableRow();
      TableCell cell = new TableCell();
      cell.addElement(new Block().add(new Inline("cell")));
      row.addElement(cell);
      t.getBody().addElement(row);
      ps.getFlow().addElement(t);

      ListBlock list = new ListBlock();
      ListItem item = new ListItem();
      item.getLabel().add(new Block().add(Inline.Factory.dot()));
      item.getBody().addElement(new Block().add(new Inline("item")));
      list.addElement(item);
      ps.getFlow().addElement(list);
      return doc;
   }

   private static Element fo(org.w3c.dom.Document d, String name)
   {
      return (Element) d.getElementsByTagNameNS(Document.FO_NAMESPACE, name).item(0);
   }

   @Test
   void writesFoDocument() throws Exception
   {
      Document doc = sample();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.writeTo(out);
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      org.w3c.dom.Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));

      assertEquals("root", d.getDocumentElement().getLocalName());
      Block block = (Block) ((PageSequence) doc.getElements().get(1)).getFlow().firstElement();
      assertEquals("1pt", block.getBorder().getTopWidth().toString());
      Element spm = fo(d, "simple-page-master");
      assertEquals("29.7cm", spm.getAttribute("page-height"));
      assertEquals("region-body", spm.getFirstChild().getLocalName());
      assertEquals("region-after", spm.getLastChild().getLocalName());
      assertEquals("after", fo(d, "region-after").getAttribute("display-align"));
      Element ps = fo(d, "page-sequence");
      assertEquals("A4", ps.getAttribute("master-reference"));
      assertEquals("static-content", ps.getFirstChild().getLocalName());
      assertEquals("xsl-region-body", ((Element) ps.getLastChild()).getAttribute("flow-name"));

      Element b = (Element) fo(d, "flow").getFirstChild();
      assertEquals("en", b.getAttribute("language"));
      assertEquals("US", b.getAttribute("country"));
      assertEquals("1pt", b.getAttribute("border-width"));
      assertEquals("", b.getAttribute("border-top-width"));
      assertEquals("solid", b.getAttribute("border-top-style"));
      Element i = (Element) b.getLastChild();
      assertEquals("bold", i.getAttribute("font-weight"));
      assertEquals("line-through", i.getAttribute("text-decoration"));
      assertEquals("Plain bold", b.getTextContent());

      assertEquals("5cm", fo(d, "table-column").getAttribute("column-width"));
      assertEquals("table-body", fo(d, "table-column").getNextSibling().getLocalName());
      assertEquals("label-end()", fo(d, "list-item-label").getAttribute("end-indent"));
      assertEquals("Symbol", ((Element) fo(d, "list-item-label").getFirstChild().getFirstChild()).getAttribute("font-family"));

      TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
      DOMResult sax = new DOMResult();
      th.setResult(sax);
      doc.fireSaxEvents(th);
      d.normalizeDocument();
      assertTrue(d.getDocumentElement().isEqualNode(((org.w3c.dom.Document) sax.getNode()).getDocumentElement()));
   }
}
