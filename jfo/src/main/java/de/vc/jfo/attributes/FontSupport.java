/*
 * Reads and writes the font-* entries of an attribute map through the shared AttributeGroup store.
 * Weight, style and stretch take the Values constants declared here, while size and family take a
 * Measure and a string. A null argument to any setter removes the entry.
 */
package de.vc.jfo.attributes;

import de.vc.util.Measure;

import java.util.Map;

/** The font-* attributes of a formatting object. */
public class FontSupport extends AttributeGroup
{
   public static final Values WEIGHT_BOLD  = new Values("bold");
   public static final Values STYLE_ITALIC = new Values("italic");

   /**
    * The font-stretch keywords, listed from narrowest to widest.
    */
   public static final Values FONT_STRETCH_ULTRA_CONDENSED = new Values("ultra-condensed");
   public static final Values FONT_STRETCH_EXTRA_CONDENSED = new Values("extra-condensed");
   public static final Values FONT_STRETCH_CONDENSED       = new Values("condensed");
   public static final Values FONT_STRETCH_SEMI_CONDENSED  = new Values("semi-condensed");
   public static final Values FONT_STRETCH_NORMAL          = new Values("normal");
   public static final Values FONT_STRETCH_SEMI_EXPANDED   = new Values("semi-expanded");
   public static final Values FONT_STRETCH_EXPANDED        = new Values("expanded");
   public static final Values FONT_STRETCH_EXTRA_EXPANDED  = new Values("extra-expanded");
   public static final Values FONT_STRETCH_ULTRA_EXPANDED  = new Values("ultra-expanded");

   public FontSupport(Map<String, Object> attributes)
   {
      super("font", attributes);
   }

   /** @return the font-size if it is set as a Measure, else null */
   public Measure getSize()
   {
      // A font-size stored as anything other than a Measure, such as a string, gives null here.
      return getMeasure("font-size");
   }

   public void setSize(Measure size)
   {
      set("font-size", size);
   }

   public String getFamily()
   {
      Object family = get("font-family");
      // Whatever object is stored under font-family is returned through its toString.
      return family == null ? null : family.toString();
   }

   public void setFamily(String family)
   {
      set("font-family", family);
   }

   public void setWeight(Values weight)
   {
      set("font-weight", weight);
   }

   public void setStyle(Values style)
   {
      set("font-style", style);
   }

   public void setFontStretch(Values stretch)
   {
      set("font-stretch", stretch);
   }
}
