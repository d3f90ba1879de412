/*
 * Builds an fo:block and sets its paragraph attributes through the inherited setAttribute, passing
 * Values keywords, Measure, Integer or String values. add appends an inline and returns the block,
 * so that calls can be chained.
 */
package de.vc.jfo.flow;

import de.vc.jfo.attributes.Values;
import de.vc.util.Measure;

/** An fo:block (paragraph). */
public class Block extends FlowObjectWithElements implements BlockElement
{
   public Block()
   {
      super("fo:block");
   }

   public Block add(Inline inline)
   {
      addElement(inline);
      return this;
   }

   /** @param alignment the text-align value; null removes it (start) */
   public void setTextAlignment(Values.Alignment alignment)
   {
      setAttribute("text-align", alignment);
   }

   public void setTextIndent(Measure indent)
   {
      setAttribute("text-indent", indent);
   }

   public void setBreakBefore(Values value)
   {
      setAttribute("break-before", value);
   }

   public void setOrphans(int lines)
   {
      // Boxed so the count is stored like the other attribute values.
      setAttribute("orphans", Integer.valueOf(lines));
   }

   public void setWidows(int lines)
   {
      setAttribute("widows", Integer.valueOf(lines));
   }

   /** @param language such as "de" or "en-US" (language and country); null removes both */
   public void setLanguage(String language)
   {
      // Splits only at the first "-" or "_". "en-US" gives language en and country US, while "de"
      // gives language de and removes country. With null, the empty array removes both attributes.
      String[] parts = language == null ? new String[0] : language.split("[-_]", 2);
      setAttribute("language", parts.length > 0 ? parts[0] : null);
      setAttribute("country", parts.length > 1 ? parts[1] : null);
   }

   public void setLineHeightShiftAdjustment(boolean consider)
   {
      // The flag chooses between the two keywords; no third value is written.
      setAttribute("line-height-shift-adjustment", consider ? "consider-shifts" : "disregard-shifts");
   }

   public void setLineHeight(Measure height)
   {
      setAttribute("line-height", height);
   }
}
