package de.vc.io.rtf.parser;

import java.util.Objects;

/**
 * The box borders of a paragraph (\brdrt, \brdrb, \brdrl, \brdrr, \box); a side is null when not set.
 */
public class ParagraphBorder extends PropertySet
{
   public RTFBorderProperties top, bottom, left, right;

   public boolean equals(Object o)
   {
      return o instanceof ParagraphBorder b && Objects.equals(b.top, top) && Objects.equals(b.bottom, bottom)
         && Objects.equals(b.left, left) && Objects.equals(b.right, right);
   }

   public int hashCode()
   {
      return Objects.hash(top, bottom, left, right);
   }
}
