package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.RTFBorderProperties;
import de.vc.io.rtf.parser.TableCellProperties;
import de.vc.io.rtf.parser.TableRowProperties;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.Table;
import de.vc.jfo.flow.TableCell;
import de.vc.jfo.flow.TableColumn;
import de.vc.jfo.flow.TableRow;
import de.vc.jfo.tools.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A table with the row definition in force at each \row, laid out when complete.
 */
class RTFTable extends Table
{
   /** The nesting level (\itap). */
   final int level;
   private final List<TableRowProperties> definitions = new ArrayList<>();
   /** The row being filled, null between rows. */
   private TableRow row;

   RTFTable(int level)
   {
      this.level = level;
   }

   /** Adds a cell to the current row; the first cell starts a row. */
   TableCell addCell()
   {
      if (row == null)
      {
         row = new TableRow();
         getBody().addElement(row);
      }
      TableCell cell = new TableCell();
      row.addElement(cell);
      return cell;
   }

   /** \row: ends the current row with the row definition. */
   void endRow(TableRowProperties definition)
   {
      if (row != null)
      {
         definitions.add(definition);
         row = null;
      }
   }

   /** Lays out and formats the table; an unfinished last row takes the definition of the row before. */
   void finish(PropertyMapper mapper)
   {
      endRow(definitions.isEmpty() ? new TableRowProperties() : definitions.get(definitions.size() - 1));
      int rows = definitions.size();
      int[][] edges = new int[rows][];
      TreeSet<Integer> all = new TreeSet<>();
      for (int r = 0; r < rows; r++)
      {
         TableRowProperties d = definitions.get(r);
         int n = getBody().getRow(r).getElementCount();
         edges[r] = new int[n + 1];
         edges[r][0] = d.left;
         all.add(d.left);
         for (int i = 1; i <= n; i++)
         {
            // A cell without \cellx gets one inch.
            int right = i <= d.cellProps.size() ? d.cellProps.get(i - 1).rightBoundary : 0;
            edges[r][i] = Math.max(right, edges[r][i - 1] + (right > 0 ? 1 : 1440));
            all.add(edges[r][i]);
         }
      }
      List<Integer> columns = new ArrayList<>(all);
      for (int i = 1; i < columns.size(); i++)
      {
         addColumn(new TableColumn(Util.twipsToPt(columns.get(i) - columns.get(i - 1))));
      }
      setAttribute("width", Util.twipsToPt(columns.get(columns.size() - 1) - columns.get(0)));
      if (columns.get(0) != 0)
      {
         setAttribute("start-indent", Util.twipsToPt(columns.get(0)));
      }
      // Cell content does not inherit the indents of the table's surroundings.
      getBody().setAttribute("start-indent", "0pt");
      getBody().setAttribute("end-indent", "0pt");
      // Cells of a vertical merge that is still open, by their left edge.
      Map<Integer, TableCell> vertical = new HashMap<>();
      for (int r = 0; r < rows; r++)
      {
         TableRowProperties d = definitions.get(r);
         TableRow tr = getBody().getRow(r);
         List<Object> cells = new ArrayList<>(tr.getElements());
         TableCell previous = null;
         int previousStart = 0, position = 0;
         for (int i = 0; i < cells.size(); i++)
         {
            TableCell cell = (TableCell) cells.get(i);
            TableCellProperties c = i < d.cellProps.size() ? d.cellProps.get(i) : new TableCellProperties();
            int start = columns.indexOf(edges[r][i]), end = columns.indexOf(edges[r][i + 1]);
            TableCell first = vertical.get(edges[r][i]);
            if (c.merged && previous != null)
            {
               previous.setAttribute("number-columns-spanned", end - previousStart);
               tr.removeElement(cell);
               position = end;
               continue;
            }
            if (c.verticalMerged && first != null)
            {
               Object spanned = first.getAttribute("number-rows-spanned");
               first.setAttribute("number-rows-spanned", spanned == null ? 2 : (Integer) spanned + 1);
               tr.removeElement(cell);
               continue;
            }
            vertical.remove(edges[r][i]);
            if (c.verticalMergeFirst)
            {
               vertical.put(edges[r][i], cell);
            }
            if (start != position)
            {
               cell.setAttribute("column-number", start + 1);
            }
            if (end - start > 1)
            {
               cell.setAttribute("number-columns-spanned", end - start);
            }
            format(cell, c, mapper);
            border(cell, "top", c.borderTop, r == 0 ? d.borderTop : d.borderHorizontal, mapper);
            border(cell, "bottom", c.borderBottom, r == rows - 1 ? d.borderBottom : d.borderHorizontal, mapper);
            border(cell, "left", c.borderLeft, i == 0 ? d.borderLeft : d.borderVertical, mapper);
            border(cell, "right", c.borderRight, i == cells.size() - 1 ? d.borderRight : d.borderVertical, mapper);
            previous = cell;
            previousStart = start;
            position = end;
         }
         if (d.height != 0)
         {
            // \trrh: negative for an exact height, positive for a minimum
            tr.setAttribute(d.height < 0 ? "height" : "block-progression-dimension.minimum",
               Util.twipsToPt(Math.abs(d.height)));
         }
      }
   }

   /** Padding, shading and vertical alignment of a cell; an empty cell gets an empty block. */
   private static void format(TableCell cell, TableCellProperties c, PropertyMapper mapper)
   {
      if (cell.isEmpty())
      {
         cell.addElement(new Block());
      }
      padding(cell, "top", c.paddingTop);
      padding(cell, "bottom", c.paddingBottom);
      padding(cell, "left", c.paddingLeft);
      padding(cell, "right", c.paddingRight);
      if (c.background != null || c.foreground != null || c.shading > 0)
      {
         Color color = PropertyMapper.shadingColor(c.shading, c.foreground, c.background);
         if (!color.equals(Color.white))
         {
            cell.getBackground().setColor(color);
            cell.setAttribute("color", PropertyMapper.getAutoTextColor(color));
         }
      }
      if (c.verticalAlign > 0)
      {
         cell.setAttribute("display-align", c.verticalAlign == 1 ? "center" : "after");
      }
   }

   private static void padding(TableCell cell, String side, int twips)
   {
      if (twips > 0)
      {
         cell.setAttribute("padding-" + side, Util.twipsToPt(twips));
      }
   }

   /** A side of the cell's border: the cell's own (\clbrdr*), else the row's (\trbrdr*). */
   private static void border(TableCell cell, String side, RTFBorderProperties b, RTFBorderProperties row,
      PropertyMapper mapper)
   {
      b = b != null ? b : row;
      if (b != null && b.type != 0)
      {
         cell.setAttribute("border-" + side + "-style", mapper.getBorderStyle(b.type));
         cell.setAttribute("border-" + side + "-width", PropertyMapper.getBorderWidth(b));
         cell.setAttribute("border-" + side + "-color", b.color);
      }
   }
}
