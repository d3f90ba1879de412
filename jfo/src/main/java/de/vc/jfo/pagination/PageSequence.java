package de.vc.jfo.pagination;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.flow.Flow;
import de.vc.jfo.flow.StaticContent;

/** An fo:page-sequence: static contents followed by one fo:flow for xsl-region-body. */
public class PageSequence extends FormattingObject
{
   public PageSequence(String masterReference)
   {
      super("fo:page-sequence");
      setAttribute("master-reference", masterReference);
      addElement(new Flow());
   }

   public Flow getFlow()
   {
      return (Flow) lastElement();
   }

   /** Adds a header or footer content before the flow. */
   public void addStaticContent(StaticContent content)
   {
      addElement(getElements().size() - 1, content);
   }

   public void setInitialPageNumber(Integer number)
   {
      setAttribute("initial-page-number", number);
   }
}
