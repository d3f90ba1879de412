package de.vc.xml;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** An XML element: qualified name, Object attributes, children (nodes or text) and namespaces. */
public interface Node
{
   /** @return the declared namespace prefixes, with inherited ones those of the ancestors too */
   Set getNamespacePrefixes(boolean inherited);

   /** @return the URI bound to the prefix, or null */
   String getNamespaceURI(String prefix, boolean inherited);

   /** @return the prefix of the qualified name, "" if none */
   String getNamespacePrefix();

   String getLocalName();

   String getQName();

   /** @return the live child list */
   List<Object> getElements();

   boolean isEmpty();

   /** @return the live attribute map */
   Map<String, Object> getAttributeMap();

   /** @return the attribute value as XML text, or null */
   String getAttrAsString(String name);

   /** Sets an attribute; a null value removes it. */
   void setAttribute(String name, Object value);
}
