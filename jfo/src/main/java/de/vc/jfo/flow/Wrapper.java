/*
 * Builds an fo:wrapper element; its children are kept by the base class.
 */
package de.vc.jfo.flow;

/** An fo:wrapper. */
public class Wrapper extends FlowObjectWithElements
{
   public Wrapper()
   {
      super("fo:wrapper");
   }
}
