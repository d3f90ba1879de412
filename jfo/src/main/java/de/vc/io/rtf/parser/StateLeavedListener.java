package de.vc.io.rtf.parser;

/**
 * Informed when the group of a state closes.
 */
public interface StateLeavedListener
{
   /** Called when the "}" is read, before it is handled, with the id given to setStateLeavedListener. */
   void stateClosed(ParserState parserState, int stateId);
}
