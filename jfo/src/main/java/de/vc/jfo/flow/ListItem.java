package de.vc.jfo.flow;

/** An fo:list-item with its label and body (its two children, so a clone has its own). */
public class ListItem extends FlowObjectWithElements
{
   public ListItem()
   {
      super("fo:list-item");
      addElement(new ListItemLabel());
      addElement(new ListItemBody());
   }

   public ListItemLabel getLabel()
   {
      return (ListItemLabel) getElements().get(0);
   }

   public ListItemBody getBody()
   {
      return (ListItemBody) getElements().get(1);
   }
}
