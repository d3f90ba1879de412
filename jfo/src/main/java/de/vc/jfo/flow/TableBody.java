package de.vc.jfo.flow;

/** An fo:table-body that holds table rows. */
public class TableBody extends FlowObjectWithElements
{
   public TableBody()
   {
      super("fo:table-body");
   }

   /** @return the row at the index, or null if there is none */
   public TableRow getRow(int index)
   {
      return index < getElementCount() ? (TableRow) getElements().get(index) : null;
   }
}
