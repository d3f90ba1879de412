/*
 * Converts between XML documents and Configuration trees. read parses a stream with the JDK DOM
 * parser and maps the root element recursively: attributes become attributes, child elements
 * become children and text becomes the value. write builds a DOM from a Configuration the same way
 * and serializes it with an indenting transformer. Nodes other than elements and text are dropped
 * on reading, and neither method closes its stream.
 */
package de.vc.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/** Reads and writes configurations as XML with the JDK's DOM parser and transformer. */
public class XMLConfigToolkit
{
   /** Reads an XML document and returns its root element; the stream stays open. */
   public Configuration read(InputStream in) throws ConfigurationException, IOException
   {
      try
      {
         return toConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getDocumentElement());
      }
      catch (SAXException | ParserConfigurationException e)
      {
         // Parser errors become a ConfigurationException that carries only their message, while an
         // IOException from the stream passes through unchanged.
         throw new ConfigurationException("Cannot read configuration: " + e.getMessage());
      }
   }

   private Configuration toConfiguration(Element e)
   {
      Configuration c = new Configuration(e.getTagName());
      NamedNodeMap atts = e.getAttributes();
      for (int i = 0; i < atts.getLength(); i++)
      {
         c.set(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
      }
      // Text from all text children is joined even when elements sit between them; for example,
      // <a>x<b/>y</a> gives the value "xy".
      StringBuilder text = new StringBuilder();
      NodeList nodes = e.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++)
      {
         Node n = nodes.item(i);
         if (n instanceof Element)
         {
            c.addChild(toConfiguration((Element) n));
         }
         else if (n instanceof Text)
         {
            text.append(n.getNodeValue());
         }
      }
      // whitespace alone (indentation) is no value
      if (!text.toString().isBlank())
      {
         // Once the text is not blank, it is kept whole with its surrounding whitespace; for
         // example, " 5 " stays " 5 ".
         c.setValue(text.toString());
      }
      return c;
   }

   /** Writes the configuration as an indented XML document; the stream stays open. */
   public void write(Configuration config, OutputStream out) throws Exception
   {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.setXmlStandalone(true);
      doc.appendChild(toElement(doc, config));
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      // Sets two spaces per nesting level for the JDK's built-in transformer, which reads this
      // property.
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      t.transform(new DOMSource(doc), new StreamResult(out));
   }

   private Element toElement(Document doc, Configuration c)
   {
      Element e = doc.createElement(c.name);
      for (Map.Entry<String, String> a : c.attributes.entrySet())
      {
         e.setAttribute(a.getKey(), a.getValue());
      }
      // The value is written before the children, so in a read-then-write round trip, text that
      // stood between or after child elements moves to the front.
      if (c.value != null)
      {
         e.appendChild(doc.createTextNode(c.value));
      }
      for (Configuration child : c.children)
      {
         e.appendChild(toElement(doc, child));
      }
      return e;
   }
}
