/*
 * Creates an fo:block-container, a block-level element that holds further children.
 */
package de.vc.jfo.flow;

/** An fo:block-container. */
public class BlockContainer extends FlowObjectWithElements implements BlockElement
{
   public BlockContainer()
   {
      super("fo:block-container");
   }
}
