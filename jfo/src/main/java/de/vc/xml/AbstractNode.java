/*
 * Holds an element's qualified name, its attributes in insertion order, namespace declarations,
 * children and parent link. Every add or set of a child goes through adopt(), which rejects null
 * and points NodeElement children at this node; removing a child leaves its parent link as it was.
 * Namespace lookups climb the parent chain when inherited is true. clone() copies the maps and
 * re-parents the cloned child nodes to the copy.
 */
package de.vc.xml;

import de.vc.util.ValueFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Default node; children that are NodeElements get this node as parent. */
public abstract class AbstractNode implements Node, NodeElement, Cloneable
{
   private final String qName;
   private Map<String, Object> attributes = new LinkedHashMap<>();
   /**
    * Stays null until the first declareNamespace call.
    */
   private Map<String, String> namespaces;
   /**
    * Stays null until the first child is added; until then getElements() hands out an immutable
    * empty list, so setElement and removeElement(int) on an empty node throw instead of changing
    * anything.
    */
   private List<Object> elements;
   private Node parent;

   protected AbstractNode(String qName)
   {
      this.qName = qName;
   }

   public String getQName()
   {
      return qName;
   }

   public String getNamespacePrefix()
   {
      // For "fo:block" this gives "fo"; a name without a colon gives "".
      int idx = qName.indexOf(':');
      return idx < 0 ? "" : qName.substring(0, idx);
   }

   public String getLocalName()
   {
      // With no colon indexOf returns -1, so the substring starts at 0 and the whole name is
      // returned; "fo:block" gives "block".
      return qName.substring(qName.indexOf(':') + 1);
   }

   public void declareNamespace(String prefix, String uri)
   {
      if (namespaces == null)
      {
         namespaces = new HashMap<>();
      }
      namespaces.put(prefix, uri);
   }

   public Set getNamespacePrefixes(boolean inherited)
   {
      Set<Object> prefixes = new HashSet<>();
      if (namespaces != null)
      {
         prefixes.addAll(namespaces.keySet());
      }
      if (inherited && parent != null)
      {
         prefixes.addAll(parent.getNamespacePrefixes(true));
      }
      return prefixes;
   }

   public String getNamespaceURI(String prefix, boolean inherited)
   {
      String uri = namespaces == null ? null : namespaces.get(prefix);
      // A prefix declared on this node wins over any ancestor; only when it is unresolved here is
      // the parent asked, and so on up to the root.
      return uri == null && inherited && parent != null ? parent.getNamespaceURI(prefix, true) : uri;
   }

   public Node getParent()
   {
      return parent;
   }

   public void setParent(Node parent)
   {
      this.parent = parent;
   }

   public Map<String, Object> getAttributeMap()
   {
      return attributes;
   }

   public Object getAttribute(String name)
   {
      return attributes.get(name);
   }

   public String getAttrAsString(String name)
   {
      Object value = attributes.get(name);
      // The map keeps the original object and converts it to text only when read, so a Color reads
      // as "#rrggbb".
      return value == null ? null : ValueFactory.instance().createStringForced(value);
   }

   public void setAttribute(String name, Object value)
   {
      // Because null removes the entry, the map never holds null values and a null from
      // getAttribute means the attribute is absent.
      if (value == null)
      {
         attributes.remove(name);
      }
      else
      {
         attributes.put(name, value);
      }
   }

   public List<Object> getElements()
   {
      return elements == null ? Collections.emptyList() : elements;
   }

   public boolean isEmpty()
   {
      return getElements().isEmpty();
   }

   public void addElement(Object e)
   {
      addElement(getElements().size(), e);
   }

   public void addElement(int index, Object e)
   {
      // adopt runs first, so a null child throws before the list is created or changed.
      adopt(e);
      if (elements == null)
      {
         elements = new ArrayList<>(2);
      }
      elements.add(index, e);
   }

   public void addElements(Collection c)
   {
      if (c != null)
      {
         for (Object e : c)
         {
            addElement(e);
         }
      }
   }

   public void addElements(Object[] a)
   {
      if (a != null)
      {
         addElements(Arrays.asList(a));
      }
   }

   /** Adds without validity checks, e.g. a marker; here the same as addElement. */
   public boolean addUnsafe(Object e)
   {
      addElement(e);
      return true;
   }

   public boolean addUnsafe(int index, Object e)
   {
      addElement(index, e);
      return true;
   }

   public Object setElement(int index, Object e)
   {
      adopt(e);
      // The replaced child keeps its parent link; the caller receives it as the return value.
      return getElements().set(index, e);
   }

   public boolean replaceElement(Object oldElement, Object newElement)
   {
      int idx = getElements().indexOf(oldElement);
      if (idx < 0)
      {
         return false;
      }
      setElement(idx, newElement);
      return true;
   }

   public boolean removeElement(Object e)
   {
      // Removes the first child that is equal to e, and returns false if there is none.
      return getElements().remove(e);
   }

   public Object removeElement(int index)
   {
      return getElements().remove(index);
   }

   public Object firstElement()
   {
      return isEmpty() ? null : getElements().get(0);
   }

   public Object lastElement()
   {
      return isEmpty() ? null : getElements().get(getElements().size() - 1);
   }

   /** Copies the attributes and namespaces and deep-copies the children. */
   public Object clone() throws CloneNotSupportedException
   {
      AbstractNode clone = (AbstractNode) super.clone();
      // super.clone() copies only the field references, so without new maps the copy and the
      // original would share and change one attribute map; the attribute values themselves stay
      // shared.
      clone.attributes = new LinkedHashMap<>(attributes);
      clone.namespaces = namespaces == null ? null : new HashMap<>(namespaces);
      // The clone keeps the original's parent, because super.clone() copied that field.
      clone.elements = elements == null ? null : clonedList(elements, clone);
      return clone;
   }

   /** @return a copy of the list with the nodes cloned for the new parent, other objects shared */
   protected static List<Object> clonedList(List<Object> list, AbstractNode parent) throws CloneNotSupportedException
   {
      List<Object> copy = new ArrayList<>(list.size());
      for (Object e : list)
      {
         if (e instanceof AbstractNode)
         {
            AbstractNode node = (AbstractNode) ((AbstractNode) e).clone();
            // Set directly because the child's clone still points at the original parent.
            node.parent = parent;
            e = node;
         }
         copy.add(e);
      }
      return copy;
   }

   private void adopt(Object e)
   {
      if (e == null)
      {
         throw new NullPointerException("Element must not be null.");
      }
      // Children that are not NodeElements, such as text strings, are stored without a parent
      // link.
      if (e instanceof NodeElement)
      {
         ((NodeElement) e).setParent(this);
      }
   }
}
