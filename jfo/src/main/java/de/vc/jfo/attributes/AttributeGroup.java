package de.vc.jfo.attributes;

import de.vc.util.Measure;

import java.util.LinkedHashMap;
import java.util.Map;

/** FO attributes that share a name prefix, in the map of a formatting object or in an own map. */
public abstract class AttributeGroup
{
   private final String prefix;
   private final Map<String, Object> attributes;

   AttributeGroup(String prefix, Map<String, Object> attributes)
   {
      this.prefix = prefix;
      this.attributes = attributes == null ? new LinkedHashMap<>() : attributes;
   }

   /** @return true if an attribute of this group is set */
   public boolean isDefined()
   {
      for (String name : attributes.keySet())
      {
         if (name.startsWith(prefix))
         {
            return true;
         }
      }
      return false;
   }

   /** Copies the attributes of this group into the map. */
   public void copyTo(Map<String, Object> target)
   {
      target.putAll(attributes);
   }

   Object get(String name)
   {
      return attributes.get(name);
   }

   Measure getMeasure(String name)
   {
      Object value = attributes.get(name);
      return value instanceof Measure ? (Measure) value : null;
   }

   /** Sets an attribute; null removes it. */
   void set(String name, Object value)
   {
      if (value == null)
      {
         attributes.remove(name);
      }
      else
      {
         attributes.put(name, value);
      }
   }
}
