package de.vc.jfo.flow;

/** Marks block-level formatting objects. */
public interface BlockElement
{
}
