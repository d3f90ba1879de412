package de.vc.io.rtf.parser;

import java.io.IOException;

/**
 * Receives tokens; the handler of a group gets them first (see ParserState.handler).
 */
public interface TokenHandler
{
   /** @return true if the token was consumed, false to pass it on */
   boolean handleToken(Token t) throws IOException;
}
