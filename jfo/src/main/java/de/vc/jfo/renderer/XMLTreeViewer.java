/*
 * Parses the FO stream into a DOM and shows it as a Swing tree in a new window; the output stream
 * is not used. node converts elements recursively into tree nodes. isReady is false in a headless
 * environment, where no window can be opened. The window is built on the event dispatch thread,
 * and rendering returns only after that step has run.
 */
package de.vc.jfo.renderer;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Shows the FO document as a tree in a window ({@link OutputFormat#AWT}); needs a display. */
public class XMLTreeViewer extends Renderer
{
   public OutputFormat[] getSupportedOutputFormats()
   {
      return new OutputFormat[] {OutputFormat.AWT};
   }

   public String getDisplayName()
   {
      return "XML tree viewer";
   }

   public boolean isReady()
   {
      return !GraphicsEnvironment.isHeadless();
   }

   protected void doRender(InputStream foStream, OutputStream outStream, OutputFormat format) throws Exception
   {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      DefaultMutableTreeNode root = node(f.newDocumentBuilder().parse(foStream).getDocumentElement());
      Runnable show = () ->
      {
         JFrame frame = new JFrame(getDisplayName());
         // Closing the window frees it without ending the application.
         frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         frame.getContentPane().add(new JScrollPane(new JTree(root)));
         frame.setSize(600, 700);
         frame.setVisible(true);
      };
      // invokeAndWait throws when called on the dispatch thread itself, so there the frame is
      // built directly; from any other thread the caller waits until it is shown.
      if (EventQueue.isDispatchThread())
      {
         show.run();
      }
      else
      {
         EventQueue.invokeAndWait(show);
      }
   }

   /** @return a tree node of the element's name and attributes, with its elements and texts below */
   private static DefaultMutableTreeNode node(Element e)
   {
      // The label is the tag name followed by name="value" pairs, e.g. an fo:block with font-size
      // 10pt becomes fo:block font-size="10pt".
      StringBuilder b = new StringBuilder(e.getTagName());
      NamedNodeMap atts = e.getAttributes();
      for (int i = 0; i < atts.getLength(); i++)
      {
         b.append(' ').append(atts.item(i).getNodeName()).append("=\"").append(atts.item(i).getNodeValue()).append('"');
      }
      DefaultMutableTreeNode n = new DefaultMutableTreeNode(b.toString());
      for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      {
         if (c instanceof Element)
         {
            n.add(node((Element) c));
         }
         else if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() > 0)
         {
            n.add(new DefaultMutableTreeNode(c.getNodeValue().trim()));
         }
      }
      return n;
   }
}
