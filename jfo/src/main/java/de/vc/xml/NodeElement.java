package de.vc.xml;

/** An object that can be the child of a {@link Node} and knows its parent. */
public interface NodeElement
{
   Node getParent();

   void setParent(Node parent);
}
