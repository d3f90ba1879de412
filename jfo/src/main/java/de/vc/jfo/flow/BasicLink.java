package de.vc.jfo.flow;

/** An fo:basic-link to an id in the document or to an external URL. */
public class BasicLink extends FlowObjectWithElements implements InlineElement
{
   /** @param destination an id, or a URL if external is true */
   public BasicLink(String destination, boolean external)
   {
      super("fo:basic-link");
      if (external)
      {
         setAttribute("external-destination", "url('" + destination + "')");
      }
      else
      {
         setAttribute("internal-destination", destination);
      }
   }
}
