/*
 * Builds the body of a list item, indented from body-start(), whose child elements can be read
 * back by index.
 */
package de.vc.jfo.flow;

/** An fo:list-item-body; it starts at body-start(). */
public class ListItemBody extends FlowObjectWithElements
{
   public ListItemBody()
   {
      super("fo:list-item-body");
      setAttribute("start-indent", "body-start()");
   }

   public Object get(int index)
   {
      return getElements().get(index);
   }
}
