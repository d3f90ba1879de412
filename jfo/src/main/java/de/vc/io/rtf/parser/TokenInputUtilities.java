package de.vc.io.rtf.parser;

import java.io.IOException;

/**
 * Operations on a token input.
 */
public class TokenInputUtilities
{
   private final TokenInput input;

   public TokenInputUtilities(TokenInput input)
   {
      this.input = input;
   }

   /** Reads up to and including the "}" that closes the group of the last token read. */
   public void skipCurrentDestination() throws IOException
   {
      int level = input.getState().level;
      Token t;
      do
      {
         t = input.readToken();
      }
      while (t.type != Token.EOF && (t.type != Token.GROUP_END || t.state.level >= level));
   }
}
