/*
 * Builds trees of AbstractNode and checks two consumers. SAXOutput feeds a tree as SAX events
 * through an identity TransformerHandler into a DOM, keeping namespaces, Measure attributes and
 * text. ReferenceRebuilder gives id values new names, updates the ref attributes that point to
 * them and leaves listed excluded values alone.
 */
package de.vc.xml;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.util.Measure;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlTreeTest
{
   /**
    * An empty anonymous subclass gives a plain node with this qualified name.
    */
   private static AbstractNode node(String qName)
   {
      return new AbstractNode(qName)
      {
      };
   }

   @Test
   void firesNamespacedTree() throws Exception
   {
      AbstractNode root = node("a:root");
      root.declareNamespace("a", "urn:a");
      // The Measure attribute reaches the DOM as its string form, "12pt".
      root.setAttribute("size", new Measure(Measure.POINTS, 12));
      AbstractNode child = node("a:child");
      AbstractNode inner = node("b:inner");
      // Prefix a is declared only on root, yet child still resolves to urn:a. Prefix b is declared
      // on inner itself.
      inner.declareNamespace("b", "urn:b");
      root.addElement(child);
      child.addElement("text");
      child.addElement(inner);

      // The handler from the default factory copies its SAX events unchanged into the DOMResult.
      TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
      DOMResult result = new DOMResult();
      th.setResult(result);
      new SAXOutput(th).run(root);
      Element r = ((Document) result.getNode()).getDocumentElement();
      assertEquals("12pt", r.getAttribute("size"));
      Element c = (Element) r.getFirstChild();
      assertEquals("urn:a", c.getNamespaceURI());
      assertEquals("text", c.getFirstChild().getNodeValue());
      assertEquals("urn:b", c.getLastChild().getNamespaceURI());
   }

   @Test
   void rebuildsReferencesExceptExcludedValues()
   {
      AbstractNode root = node("r");
      AbstractNode child = node("c");
      AbstractNode kept = node("d");
      root.addElement(child);
      root.addElement(kept);
      root.setAttribute("id", "x");
      child.setAttribute("ref", "x");
      kept.setAttribute("ref", "keep");
      ReferenceRebuilder rb = new ReferenceRebuilder();
      rb.addAttribute("id");
      rb.addAttribute("ref");
      // "keep" is excluded for ref, so only the "x" pair is renamed.
      rb.addExcludedAttributeValue("ref", "keep");
      rb.addAutoMapping(root);
      rb.rebuild(root);
      assertNotEquals("x", root.getAttrAsString("id"));
      // The ref follows the renamed id to the same new value.
      assertEquals(root.getAttrAsString("id"), child.getAttrAsString("ref"));
      assertEquals("keep", kept.getAttrAsString("ref"));
   }
}
