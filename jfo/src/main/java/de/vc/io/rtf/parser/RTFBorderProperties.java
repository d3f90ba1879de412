package de.vc.io.rtf.parser;

import java.awt.Color;
import java.util.Objects;

/**
 * One border side (paragraph, page, row or cell), set by \brdr* words after a side word.
 */
public class RTFBorderProperties
{
   /** Style code: 0 none, 1 \brdrs, 2 \brdrth ... 27 \brdrinset (order of PropertyHandler's table). */
   public int type;
   /** Line width in twips (\brdrw), 10 when not given. */
   public int width = 10;
   /** Space in twips (\brsp); for page borders the distance to the page edge or the text. */
   public int space;
   /** \brdrcf, null for automatic. */
   public Color color;

   public boolean equals(Object o)
   {
      return o instanceof RTFBorderProperties b && b.type == type && b.width == width && b.space == space
         && Objects.equals(b.color, color);
   }

   public int hashCode()
   {
      return Objects.hash(type, width, space, color);
   }
}
