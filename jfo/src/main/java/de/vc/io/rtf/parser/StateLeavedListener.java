package de.vc.io.rtf.parser;

/**
 * Informed when the group of a state closes.
 */
public interface StateLeavedListener
{
   /**
    * Called when the "}" of the state is read, before that token is handled.
    *
    * @param stateId the id given to ParserState.setStateLeavedListener
    */
   void stateClosed(ParserState parserState, int stateId);
}
