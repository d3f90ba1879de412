/*
 * Builds a table column whose column-width attribute is the given Measure.
 */
package de.vc.jfo.flow;

import de.vc.util.Measure;

/** An fo:table-column. */
public class TableColumn extends FlowObject
{
   public TableColumn(Measure width)
   {
      super("fo:table-column");
      setAttribute("column-width", width);
   }
}
