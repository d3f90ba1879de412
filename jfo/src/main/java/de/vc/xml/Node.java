package de.vc.xml;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An XML element: a qualified name, attributes with Object values, children (nodes or other
 * objects written as text) and namespace declarations.
 */
public interface Node
{
   /**
    * @param inherited true to include the prefixes declared on the ancestors
    * @return the declared namespace prefixes, never null
    */
   Set getNamespacePrefixes(boolean inherited);

   /**
    * @return the URI bound to the prefix, or null if it is not declared
    */
   String getNamespaceURI(String prefix, boolean inherited);

   /**
    * @return the prefix of the qualified name, "" if it has none
    */
   String getNamespacePrefix();

   String getLocalName();

   String getQName();

   /**
    * @return the live child list
    */
   List<Object> getElements();

   boolean isEmpty();

   /**
    * @return the live map of attribute names to values
    */
   Map<String, Object> getAttributeMap();

   /**
    * @return the attribute value as XML text, or null if it is not set
    */
   String getAttrAsString(String name);

   /**
    * Sets an attribute; a null value removes it.
    */
   void setAttribute(String name, Object value);
}
