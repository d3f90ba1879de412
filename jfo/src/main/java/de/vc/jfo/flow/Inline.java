/*
 * Builds an fo:inline whose text and typed attributes (colours, baseline shift, letter spacing)
 * are set through the inherited setAttribute. Underline and line-through share the single
 * text-decoration attribute, which setDecoration edits word by word so that one switch leaves the
 * other intact. Factory builds ready-made inlines.
 */
package de.vc.jfo.flow;

import de.vc.jfo.attributes.Values;
import de.vc.util.Measure;

import java.awt.Color;

/** An fo:inline: formatted text. */
public class Inline extends FlowObjectWithElements implements InlineElement
{
   public Inline()
   {
      super("fo:inline");
   }

   public Inline(String text)
   {
      this();
      // The text becomes the inline's first child element.
      addElement(text);
   }

   public Inline add(String text)
   {
      addElement(text);
      return this;
   }

   public void setUnderline(boolean on)
   {
      setDecoration("underline", on);
   }

   public void setLineThrough(boolean on)
   {
      setDecoration("line-through", on);
   }

   public void setColor(Color color)
   {
      setAttribute("color", color);
   }

   public void setBackgroundColor(Color color)
   {
      setAttribute("background-color", color);
   }

   /** @param align {@link Values#V_ALIGN_SUPER} or {@link Values#V_ALIGN_SUB} */
   public void setVerticalAlignment(Values align)
   {
      setAttribute("baseline-shift", align);
   }

   public void setLetterSpacing(Measure spacing)
   {
      setAttribute("letter-spacing", spacing);
   }

   /** Adds or removes one word of text-decoration, keeping the others. */
   private void setDecoration(String word, boolean on)
   {
      String d = getAttrAsString("text-decoration");
      // Removes each occurrence of the word, then trims. With "underline line-through" and the
      // word "underline", the result is "line-through".
      d = d == null ? "" : d.replace(word, "").trim();
      if (on)
      {
         // Appends the word after a space and trims, so "" plus "underline" gives "underline"
         // without a leading space.
         d = (d + " " + word).trim();
      }
      // An empty result clears the attribute instead of writing an empty value.
      setAttribute("text-decoration", d.length() == 0 ? null : d);
   }

   /** Creates preset inlines. */
   public static class Factory
   {
      /** @return a bullet in the Symbol font */
      public static Inline dot()
      {
         // U+2022 is the bullet character. The Symbol family is set on this inline's own
         // attributes only.
         Inline dot = new Inline("\u2022");
         dot.getFont().setFamily("Symbol");
         return dot;
      }
   }
}
