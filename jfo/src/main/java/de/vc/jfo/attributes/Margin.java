/*
 * Provides typed setters for the four margin-* attributes and for space-before and space-after.
 * Each setter stores a Measure under its FO attribute name through the inherited set. The group is
 * built on an optional attribute map that is handed to AttributeGroup under the group name
 * "margin".
 */
package de.vc.jfo.attributes;

import de.vc.util.Measure;

import java.util.Map;

/** The margin-* attributes and space-before/space-after. */
public class Margin extends AttributeGroup
{
   public Margin()
   {
      this(null);
   }

   public Margin(Map<String, Object> attributes)
   {
      super("margin", attributes);
   }

   public void setMarginLeft(Measure m)
   {
      set("margin-left", m);
   }

   public void setMarginRight(Measure m)
   {
      set("margin-right", m);
   }

   public void setMarginTop(Measure m)
   {
      set("margin-top", m);
   }

   public void setMarginBottom(Measure m)
   {
      set("margin-bottom", m);
   }

   public void setSpaceBefore(Measure m)
   {
      set("space-before", m);
   }

   public void setSpaceAfter(Measure m)
   {
      set("space-after", m);
   }
}
