package de.vc.io.rtf.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The row definition since the last \trowd. Lengths are twips.
 */
public class TableRowProperties extends PropertySet
{
   /** The cells completed by \cellx, in order. */
   public List<TableCellProperties> cellProps = new ArrayList<>();
   /** \trleft, \trgaph (half the space between cells), \trrh (negative = exact height). */
   public int left, gapH, height;
   /** \trbrdrt ..., \trbrdrh (inside horizontal), \trbrdrv (inside vertical); null when not set. */
   public RTFBorderProperties borderTop, borderBottom, borderLeft, borderRight, borderHorizontal,
      borderVertical;
   /** \trpaddt, \trpaddl, \trpaddb, \trpaddr; -1 when not set. */
   int paddingTop = -1, paddingLeft = -1, paddingBottom = -1, paddingRight = -1;
   /** The cell being defined until the next \cellx. */
   TableCellProperties cell = new TableCellProperties();

   /** The last completed cell, null before the first \cellx. */
   public TableCellProperties getLastCellProperties()
   {
      return cellProps.isEmpty() ? null : cellProps.get(cellProps.size() - 1);
   }

   TableRowProperties copy()
   {
      TableRowProperties r = dup();
      r.cellProps = new ArrayList<>(cellProps);
      r.cell = cell.dup();
      return r;
   }
}
