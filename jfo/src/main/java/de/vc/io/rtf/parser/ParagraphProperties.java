package de.vc.io.rtf.parser;

import java.awt.Color;
import java.util.Objects;

/**
 * Paragraph formatting of a group, reset by \pard. Lengths are twips.
 */
public class ParagraphProperties extends PropertySet
{
   /** \li, \ri, \fi (first-line indent, negative for hanging), \sb, \sa. */
   public int leftIndent, rightIndent, hangingIndent, spaceBefore, spaceAfter;
   /** \sl (0 auto, else its absolute value is the line height) and \slmult1. */
   public int spaceBetweenLines;
   public boolean spaceBetweenLinesIsMultiple;
   /** 0 left (\ql), 1 right (\qr), 2 center (\qc), 3 justify (\qj, \qd). */
   public int alignment;
   public boolean pageBreakBefore, keepTogether, keepWithNext;
   /** 0 as the document (\widowctrl), 1 on (\widctlpar), 2 off (\nowidctlpar). */
   public int widowOrphanControl;
   /** \shading as 0..1. */
   public double shading;
   /** \cfpat and \cbpat, null when not set. */
   public Color shadingForeground, shadingBackground;
   /** \ls (list override, 0 = none) and \ilvl. */
   public int ls, listLevel;
   PositionProperties position;
   ParagraphBorder border;

   /** The frame position, null for a paragraph that is not positioned. */
   public PositionProperties getPosition()
   {
      return position;
   }

   /** The box borders, null when no border word was given. */
   public ParagraphBorder getBorder()
   {
      return border;
   }

   /** Left edge of the paragraph's box: the left indent, less a negative first-line indent. */
   public int getLeftMargin()
   {
      return leftIndent + Math.min(0, hangingIndent);
   }

   /** Line height factor of \slmult1 (\sl240 = 1.0). */
   public double getMultipleSpaceBetweenLinesFactor()
   {
      return spaceBetweenLines == 0 ? 1 : Math.abs(spaceBetweenLines) / 240.0;
   }

   /** Whether p continues the frame of this one: same position, borders, outer indents and shading. */
   public boolean isInSameFrame(ParagraphProperties p)
   {
      return Objects.equals(position, p.position) && Objects.equals(border, p.border)
         && getLeftMargin() == p.getLeftMargin() && rightIndent == p.rightIndent && shading == p.shading
         && Objects.equals(shadingForeground, p.shadingForeground)
         && Objects.equals(shadingBackground, p.shadingBackground);
   }

   /** Overlays the indents and alignment that p sets (non-zero); without override only those zero here. */
   public void apply(ParagraphProperties p, boolean override)
   {
      leftIndent = pick(leftIndent, p.leftIndent, override);
      rightIndent = pick(rightIndent, p.rightIndent, override);
      hangingIndent = pick(hangingIndent, p.hangingIndent, override);
      alignment = pick(alignment, p.alignment, override);
   }

   private static int pick(int own, int other, boolean override)
   {
      return other != 0 && (override || own == 0) ? other : own;
   }

   public ParagraphProperties copy()
   {
      ParagraphProperties p = dup();
      p.position = position == null ? null : position.dup();
      p.border = border == null ? null : border.dup();
      return p;
   }
}
