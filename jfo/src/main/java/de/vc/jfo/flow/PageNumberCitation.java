package de.vc.jfo.flow;

/** An fo:page-number-citation: the number of the page that holds the given id. */
public class PageNumberCitation extends FlowObject implements InlineElement
{
   public PageNumberCitation(String refId)
   {
      super("fo:page-number-citation");
      setAttribute("ref-id", refId);
   }
}
