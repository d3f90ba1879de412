package de.vc.jfo.flow;

/** Marks inline-level formatting objects. */
public interface InlineElement
{
}
