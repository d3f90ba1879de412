package de.vc.jfo.flow;

/** An fo:page-number: the current page number. */
public class PageNumber extends FlowObject implements InlineElement
{
   public PageNumber()
   {
      super("fo:page-number");
   }
}
