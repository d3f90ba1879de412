/*
 * Builds an fo:multi-switch element whose children are kept by the base class.
 */
package de.vc.jfo.flow;

/** An fo:multi-switch. */
public class MultiSwitch extends FlowObjectWithElements
{
   public MultiSwitch()
   {
      super("fo:multi-switch");
   }
}
