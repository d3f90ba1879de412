package de.vc.jfo.flow;

/** An fo:table with fixed layout: its columns followed by one table body. */
public class Table extends FlowObjectWithElements implements BlockElement
{
   public Table()
   {
      super("fo:table");
      setAttribute("table-layout", "fixed");
      addElement(new TableBody());
   }

   public TableBody getBody()
   {
      return (TableBody) lastElement();
   }

   /** Adds a column before the body. */
   public void addColumn(TableColumn column)
   {
      addElement(getElementCount() - 1, column);
   }
}
