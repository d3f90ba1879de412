package de.vc.jfo.flow;

/** An fo:table-cell; it must hold at least one block. */
public class TableCell extends FlowObjectWithElements
{
   public TableCell()
   {
      super("fo:table-cell");
   }
}
