package de.vc.io.rtf.parser;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A stage of the token pipeline: the Scanner or a filter around another stage. Only the outermost
 * stage enters and leaves the states, so read-ahead never takes properties too early.
 */
public abstract class TokenInput
{
   private final TokenInput in;
   private boolean wrapped;
   private ScannerState state;
   /** Tokens to read again before the inner stage. */
   final Deque<Token> pending = new ArrayDeque<>();

   /** in: the inner stage, null for the scanner; state: null for the inner stage's. */
   protected TokenInput(TokenInput in, ScannerState state)
   {
      this.in = in;
      this.state = state == null ? in.state : state;
      if (in != null)
      {
         in.wrapped = true;
      }
   }

   protected abstract Token nextToken() throws IOException;

   /** Pulls the next token from the pending ones or the inner stage. */
   Token pull() throws IOException
   {
      return pending.isEmpty() ? in.readToken() : pending.poll();
   }

   public final Token readToken() throws IOException
   {
      Token t = nextToken();
      state = t.state;
      if (!wrapped)
      {
         if (t.type == Token.GROUP_START)
         {
            ((ParserState) t.state).enter();
         }
         else if (t.closed != null)
         {
            t.closed.leave();
            t.closed = null;
         }
      }
      return t;
   }

   /** The state of the last token read (at first the root state). */
   public ScannerState getState()
   {
      return state;
   }
}
