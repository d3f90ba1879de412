/*
 * Builds the label of a list item, ending at label-end(); add returns the label so that calls can
 * be chained.
 */
package de.vc.jfo.flow;

/** An fo:list-item-label; it ends at label-end(). */
public class ListItemLabel extends FlowObjectWithElements
{
   public ListItemLabel()
   {
      super("fo:list-item-label");
      setAttribute("end-indent", "label-end()");
   }

   public ListItemLabel add(Block block)
   {
      addElement(block);
      return this;
   }
}
