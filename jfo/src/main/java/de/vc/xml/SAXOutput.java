/*
 * Replays a Node tree as SAX events to one ContentHandler. The walk is depth-first: the node's
 * prefix mappings are announced first, then startElement with an Attributes view of its attribute
 * map. Its children follow in order, with nested nodes handled recursively and other objects sent
 * as character data, and then come endElement and the matching endPrefixMapping calls. A stack of
 * prefix-to-URI maps resolves element prefixes. Each node that declares prefixes pushes a map
 * before its start event and pops it after its end event, and the attribute view reads the same
 * stack for namespace lookups.
 */
package de.vc.xml;

import de.vc.util.ValueFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * SAXOutput.<br>
 * Inner class NodeAttributes creates org.xml.sax.Attributes from de.vc.xml.Node attributes.
 */
public class SAXOutput
  {
  private ContentHandler contentHandler;
  /**
   * Holds one map per open element that declared prefixes, innermost scope last; getNsUri searches
   * it from the end and NodeAttributes reads it while the element is still open.
   */
  private LinkedList     nsPrefixStack = new LinkedList();

  public SAXOutput(ContentHandler contentHandler)
    {
    this.contentHandler = contentHandler;
    }

  public void run(Node root) throws SAXException
    {
    if (root == null)
      {
      throw new NullPointerException("Root node must not be null.");
      }
    this.contentHandler.startDocument();
    this.fireEvtNode(root);
    this.contentHandler.endDocument();
    }

  /**
   * An empty prefix yields "" without looking at the stack, even if a default namespace is
   * declared. Other prefixes are searched from the innermost scope outward, so a redeclared prefix
   * resolves to its nearest binding. A prefix with no binding in any open scope, such as "x" used
   * where no ancestor or the node itself declares it, raises SAXException.
   */
  protected String getNsUri(String nsPrefix) throws SAXException
    {
    if (nsPrefix.length() == 0)
      {
      return "";
      }
    int idx = nsPrefixStack.size() - 1;
    while (idx >= 0)
      {
      Map nsMap = (Map) nsPrefixStack.get(idx--);
      String uri = (String) nsMap.get(nsPrefix);
      if (uri != null)
        {
        return uri;
        }
      }
    throw new SAXException("URI for namespace-prefix " + nsPrefix + " not declared.");
    }

  protected void fireEvtNode(Node node) throws SAXException
    {
    // first fire namespace prefixes
    Set prefixes = node.getNamespacePrefixes(false);
    // The same isEmpty test guards the pop after endElement, which keeps every push paired with
    // exactly one pop.
    if (!prefixes.isEmpty())
      {
      Map    ns2uri = new HashMap();
      Iterator it = prefixes.iterator();
      while (it.hasNext())
        {
        String prefix = (String) it.next();
        String nsUri = node.getNamespaceURI(prefix, false);
        contentHandler.startPrefixMapping(prefix, nsUri);
        ns2uri.put(prefix, nsUri);
        }
      nsPrefixStack.add(ns2uri);
      }

    // Resolved after this node's own map is pushed, so an element may use a prefix it declares
    // itself.
    String uri = getNsUri(node.getNamespacePrefix());
    String localName = node.getLocalName();
    String qName = node.getQName();
    Attributes atts = new NodeAttributes(node);
    contentHandler.startElement(uri, localName, qName, atts);

    fireEvtElements(node.getElements());

    contentHandler.endElement(uri, localName, qName);

    if (!prefixes.isEmpty())
      {
      Iterator it = prefixes.iterator();
      while (it.hasNext())
        {
        contentHandler.endPrefixMapping((String) it.next());
        }
      nsPrefixStack.removeLast();
      }
    }

  protected void fireEvtElements(List elements) throws SAXException
    {
    if (elements == null)
      {
      return;
      }
    Object next;
    Iterator it = elements.iterator();
    while (it.hasNext())
      {
      next = it.next();
      // Null children produce no event, and any child that is not a Node becomes character data
      // through toString.
      if (next == null)
        {
        continue;
        }
      else
        if (next instanceof Node)
          {
          fireEvtNode((Node) next);
          }
        else
          {
          fireEvtChars(next.toString());
          }
      }
    }

  protected void fireEvtChars(String chars) throws SAXException
    {
    contentHandler.characters(chars.toCharArray(), 0, chars.length());
    }
  private class NodeAttributes
    implements Attributes
    {
    private String[] keys;
    private String[] values;
    /**
     * The arrays are sized to the whole map, but entries with null values are skipped, so only the
     * first size slots are filled. For example, a map of three attributes with one null value
     * gives size 2, and getLength reports 2. Non-null values are turned into strings by the value
     * factory.
     */
    private NodeAttributes(Node node)
      {
      Map atts = node.getAttributeMap();
      size = 0;
      keys = new String[atts.size()];
      values = new String[atts.size()];
      Iterator it = atts.keySet().iterator();
      while (it.hasNext())
        {
        String key = it.next().toString();
        Object value = atts.get(key);
        // only if value != null
        if (value == null)
          {
          continue;
          }
        this.keys[size] = key;
        this.values[size] = ValueFactory.instance().createStringForced(value);
        this.size++;
        }
      }
    /**
     * Field initializers run before the constructor body, so this assignment does not undo the
     * counting done in the constructor.
     */
    private int size = 0;
    public int getLength()
      {
      return size;
      }
    public String getURI(int index)
      {
      // todo check namespace for attributes
      return "";
      }
    public String getLocalName(int index)
      {
      // todo check namespace for attributes
      return keys[index];
      }
    public String getQName(int index)
      {
      return keys[index];
      }
    public String getType(int index)
      {
      return "CDATA";
      }
    public String getValue(int index)
      {
      return values[index];
      }
    public int getIndex(String uri, String localPart)
      {
      // Keys are stored as qualified names, so the URI is replaced by the prefix that the open
      // elements bind to it, the innermost binding winning; an unbound URI matches no key.
      String qName = uri == null || uri.length() == 0 ? localPart : uri + ":" + localPart;
      for (int i = 0; i < nsPrefixStack.size(); i++)
        {
        Iterator it = ((Map) nsPrefixStack.get(i)).entrySet().iterator();
        while (it.hasNext())
          {
          Map.Entry e = (Map.Entry) it.next();
          if (uri != null && uri.equals(e.getValue()) && !"".equals(e.getKey()))
            {
            qName = e.getKey() + ":" + localPart;
            }
          }
        }
      return getIndex(qName);
      }

    /**
     * Scans the filled slots backward from size-1 and compares keys exactly, returning -1 when
     * none matches or when there are no attributes.
     */
    public int getIndex(String qName)
      {
      int idx = size;
      while (idx > 0)
        {
        if (keys[--idx].equals(qName))
          {
          return idx;
          }
        }
      return -1;
      }

    public String getType(String uri, String localName)
      {
      return "CDATA";
      }

    public String getType(String qName)
      {
      return "CDATA";
      }

    public String getValue(String uri, String localName)
      {
      // A missing attribute gives null rather than an exception, as the Attributes contract
      // allows.
      int idx = getIndex(uri, localName);
      return idx >= 0 ? values[idx] : null;
      }

    public String getValue(String qName)
      {
      int idx = getIndex(qName);
      return idx >= 0 ? values[idx] : null;
      }
    }
  }
