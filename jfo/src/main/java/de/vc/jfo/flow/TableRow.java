package de.vc.jfo.flow;

import de.vc.util.Measure;

/** An fo:table-row that holds table cells. */
public class TableRow extends FlowObjectWithElements
{
   public TableRow()
   {
      super("fo:table-row");
   }

   public void setHeight(Measure height)
   {
      setAttribute("height", height);
   }
}
