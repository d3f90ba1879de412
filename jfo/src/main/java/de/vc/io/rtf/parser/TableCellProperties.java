package de.vc.io.rtf.parser;

import java.awt.Color;

/**
 * A cell definition of a table row, completed by \cellx. Lengths are twips.
 */
public class TableCellProperties extends PropertySet
{
   /** \cellx: right edge of the cell, relative to the row's left edge. */
   public int rightBoundary;
   /** \clbrdrt ..., null when not set. */
   public RTFBorderProperties borderTop, borderBottom, borderLeft, borderRight;
   /** \clcbpat, \clcfpat, null when not set. */
   public Color background, foreground;
   /** \clshdng as 0..1. */
   public double shading;
   /** \clpad* (see PropertyHandler.setFixLTPaddingBug); at \cellx unset ones come from the row. */
   public int paddingTop = -1, paddingLeft = -1, paddingBottom = -1, paddingRight = -1;
   /** 0 top (\clvertalt), 1 center (\clvertalc), 2 bottom (\clvertalb). */
   public int verticalAlign;
   /** \clmrg, \clvmgf, \clvmrg */
   public boolean merged, verticalMergeFirst, verticalMerged;
}
