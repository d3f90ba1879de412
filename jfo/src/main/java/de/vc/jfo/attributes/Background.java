/*
 * Wraps the background-* entries of an attribute map.
 */
package de.vc.jfo.attributes;

import java.awt.Color;
import java.util.Map;

/** The background-* attributes. */
public class Background extends AttributeGroup
{
   public Background(Map<String, Object> attributes)
   {
      super("background", attributes);
   }

   /**
    * A null color removes the attribute.
    */
   public void setColor(Color color)
   {
      set("background-color", color);
   }
}
