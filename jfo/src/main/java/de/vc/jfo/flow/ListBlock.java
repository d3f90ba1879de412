package de.vc.jfo.flow;

/** An fo:list-block that holds list items. */
public class ListBlock extends FlowObjectWithElements implements BlockElement
{
   public ListBlock()
   {
      super("fo:list-block");
   }
}
