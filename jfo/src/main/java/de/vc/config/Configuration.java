package de.vc.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A configuration element: name, attributes, children and text; equality is identity (keys). */
public class Configuration
{
   final String name;
   final Map<String, String> attributes = new LinkedHashMap<>();
   final List<Configuration> children = new ArrayList<>();
   String value;

   public Configuration(String name)
   {
      this(name, null);
   }

   public Configuration(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   public String getName()
   {
      return name;
   }

   /** Returns the attribute, or null if it is absent. */
   public String getString(String key)
   {
      return attributes.get(key);
   }

   public String getString(String key, String def)
   {
      return attributes.getOrDefault(key, def);
   }

   public int getInteger(String key, int def) throws ConfigurationException
   {
      String s = attributes.get(key);
      try
      {
         return s == null ? def : Integer.parseInt(s.trim());
      }
      catch (NumberFormatException e)
      {
         throw new ConfigurationException("Attribute " + key + " of " + name + " is no integer: " + s);
      }
   }

   /** Returns true if the attribute is "true" (any case), the default if it is absent. */
   public boolean getBoolean(String key, boolean def)
   {
      String s = attributes.get(key);
      return s == null ? def : Boolean.parseBoolean(s.trim());
   }

   public boolean containsKey(String key)
   {
      return attributes.containsKey(key);
   }

   /** Returns the direct children with that name, an empty array if there are none. */
   public Configuration[] getChildren(String name)
   {
      return children.stream().filter(c -> c.name.equals(name)).toArray(Configuration[]::new);
   }

   /** Sets the attribute; a null value removes it. */
   public void set(String key, String value)
   {
      if (value == null)
      {
         attributes.remove(key);
      }
      else
      {
         attributes.put(key, value);
      }
   }

   public void addChild(Configuration child)
   {
      children.add(child);
   }

   /** Returns the element text, or def if there is none. */
   public String getValue(String def)
   {
      return value == null ? def : value;
   }

   public void setValue(String value)
   {
      this.value = value;
   }
}
