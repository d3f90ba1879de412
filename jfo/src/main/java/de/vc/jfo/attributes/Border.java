/*
 * Views the border-{side}-{width,color,style} entries of an attribute map, either a node's map or
 * a map of its own. optimize folds a property that is equal on all four sides into its shorthand,
 * and the width getters fall back to that shorthand, so they give the same answer before and after
 * folding.
 */
package de.vc.jfo.attributes;

import de.vc.util.Measure;
import de.vc.util.ValueFactory;

import java.awt.Color;
import java.util.Map;

/** The border-{side}-{width,color,style} attributes. */
public class Border extends AttributeGroup
{
   public static final Style STYLE_NONE   = new Style("none");
   public static final Style STYLE_SOLID  = new Style("solid");
   public static final Style STYLE_DOUBLE = new Style("double");
   public static final Style STYLE_DOTTED = new Style("dotted");
   public static final Style STYLE_DASHED = new Style("dashed");
   public static final Style STYLE_RIDGE  = new Style("ridge");
   public static final Style STYLE_GROOVE = new Style("groove");
   public static final Style STYLE_OUTSET = new Style("outset");
   public static final Style STYLE_INSET  = new Style("inset");

   /**
    * optimize uses the first entry, top, as the reference and compares the other three sides
    * against it.
    */
   private static final String[] SIDES = { "top", "bottom", "left", "right" };

   /**
    * Without a map the group fills a fresh map of its own, which copyTo can later merge into a
    * node.
    */
   public Border()
   {
      this(null);
   }

   public Border(Map<String, Object> attributes)
   {
      super("border", attributes);
   }

   /** @return the top width, also after {@link #optimize()}; null if unset */
   public Measure getTopWidth()
   {
      return width("top");
   }

   public Measure getBottomWidth()
   {
      return width("bottom");
   }

   public void setTopWidth(Measure m)
   {
      set("border-top-width", m);
   }

   public void setBottomWidth(Measure m)
   {
      set("border-bottom-width", m);
   }

   public void setLeftWidth(Measure m)
   {
      set("border-left-width", m);
   }

   public void setRightWidth(Measure m)
   {
      set("border-right-width", m);
   }

   public void setTopColor(Color c)
   {
      set("border-top-color", c);
   }

   public void setBottomColor(Color c)
   {
      set("border-bottom-color", c);
   }

   public void setLeftColor(Color c)
   {
      set("border-left-color", c);
   }

   public void setRightColor(Color c)
   {
      set("border-right-color", c);
   }

   public void setTopStyle(Style s)
   {
      set("border-top-style", s);
   }

   public void setBottomStyle(Style s)
   {
      set("border-bottom-style", s);
   }

   public void setLeftStyle(Style s)
   {
      set("border-left-style", s);
   }

   public void setRightStyle(Style s)
   {
      set("border-right-style", s);
   }

   /** Replaces a width, color or style equal on all sides by its shorthand, e.g. border-width. */
   public void optimize()
   {
      for (String what : new String[] { "width", "color", "style" })
      {
         Object value = get("border-top-" + what);
         // Values are compared by their string form, so two distinct objects that print the same
         // count as equal.
         String text = value == null ? null : ValueFactory.instance().createStringForced(value);
         boolean same = text != null;
         // For example, widths of 1pt on top, bottom and left with no right width leave all four
         // entries untouched.
         for (int i = 1; same && i < SIDES.length; i++)
         {
            Object other = get("border-" + SIDES[i] + "-" + what);
            same = other != null && text.equals(ValueFactory.instance().createStringForced(other));
         }
         // The side entries are removed first, then the top's value object is stored under
         // border-width, border-color or border-style.
         if (same)
         {
            for (String side : SIDES)
            {
               set("border-" + side + "-" + what, null);
            }
            set("border-" + what, value);
         }
      }
   }

   private Measure width(String side)
   {
      Measure m = getMeasure("border-" + side + "-width");
      // The shorthand is used only when it holds a Measure; otherwise the result is null.
      return m != null ? m : getMeasure("border-width");
   }

   /** A border-style value. */
   public static final class Style extends Values
   {
      /**
       * The constructor is private, so the nine constants declared above are the only instances of
       * this class.
       */
      private Style(String text)
      {
         super(text);
      }
   }
}
