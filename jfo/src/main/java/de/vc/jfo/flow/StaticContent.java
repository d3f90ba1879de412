package de.vc.jfo.flow;

/** An fo:static-content, e.g. a header or footer. */
public class StaticContent extends FlowObjectWithElements
{
   /** @param flowName "xsl-region-before" or "xsl-region-after" */
   public StaticContent(String flowName)
   {
      super("fo:static-content");
      setAttribute("flow-name", flowName);
   }
}
