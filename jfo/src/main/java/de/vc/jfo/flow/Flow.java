package de.vc.jfo.flow;

/** The fo:flow of a page sequence for xsl-region-body. */
public class Flow extends FlowObjectWithElements
{
   public Flow()
   {
      super("fo:flow");
      setAttribute("flow-name", "xsl-region-body");
   }
}
