/*
 * Wraps one char as an fo:character by storing it as the one-character text of the character
 * attribute.
 */
package de.vc.jfo.flow;

/** An fo:character. */
public class FOCharacter extends FlowObject implements InlineElement
{
   public FOCharacter(char c)
   {
      super("fo:character");
      setAttribute("character", String.valueOf(c));
   }
}
