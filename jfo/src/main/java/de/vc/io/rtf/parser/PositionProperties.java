package de.vc.io.rtf.parser;

import java.util.Objects;

/**
 * Frame position of a paragraph (\posx..., \ph..., \pv..., \absw, \absh), all lengths in twips.
 */
public class PositionProperties extends PropertySet
{
   public int posX, posY;
   /** 0 absolute (\posx), 1 center, 2 left, 3 right, 4 inside, 5 outside. */
   public int posXpolicy;
   /** 0 absolute (\posy), 1 center, 2 top, 3 bottom, 4 inline, 5 inside, 6 outside. */
   public int posYpolicy;
   /** 0 margin (\phmrg), 1 page (\phpg), 2 column (\phcol, default), 3 character (shape's posrelh). */
   public int posXreference = 2;
   /** 0 margin (\pvmrg), 1 page (\pvpg), 2 paragraph (\pvpara, default), 3 line (shape's posrelv). */
   public int posYreference = 2;
   Integer absWidth, absHeight;

   /** \absw, null when not given. */
   public Integer getAbsWidth()
   {
      return absWidth;
   }

   /** \absh as a positive height (exact or minimum), null when not given. */
   public Integer getAbsHeight()
   {
      return absHeight;
   }

   public boolean equals(Object o)
   {
      return o instanceof PositionProperties p && p.posX == posX && p.posY == posY && p.posXpolicy == posXpolicy
         && p.posYpolicy == posYpolicy && p.posXreference == posXreference && p.posYreference == posYreference
         && Objects.equals(p.absWidth, absWidth) && Objects.equals(p.absHeight, absHeight);
   }

   public int hashCode()
   {
      return Objects.hash(posX, posY, posXpolicy, posYpolicy, absWidth, absHeight);
   }
}
