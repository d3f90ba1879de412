package de.vc.io.rtf.parser;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A handler in front of a target: control words and symbols go to {@link #handleControl}, text to
 * {@link #handleText}, by default on to the target.
 */
public class FilterTokenHandler implements TokenHandler
{
   private final TokenHandler target;

   public FilterTokenHandler(TokenHandler target)
   {
      this.target = target;
   }

   public boolean handleToken(Token t) throws IOException
   {
      try
      {
         return switch (t.type)
         {
            case Token.CONTROL_WORD, Token.CONTROL_SYMBOL -> handleControl(t);
            case Token.TEXT -> handleText(t.text, (ParserState) t.state);
            default -> target.handleToken(t);
         };
      }
      catch (UncheckedIOException e)
      {
         throw e.getCause();
      }
   }

   protected boolean handleControl(Token t)
   {
      return forward(t);
   }

   protected boolean handleText(String text, ParserState state)
   {
      Token t = new Token(Token.TEXT, state);
      t.text = text;
      return forward(t);
   }

   private boolean forward(Token t)
   {
      try
      {
         return target.handleToken(t);
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
   }
}
