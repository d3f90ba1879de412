/*
 * Turns the RTF byte stream into tokens. Each call to nextToken reads one token, using a single
 * pushed-back character between calls. It tracks the current group as a ParserState: "{" creates a
 * child state and "}" returns to the parent. TokenInput enters and leaves these states only when
 * this scanner is the outermost stage.
 */
package de.vc.io.rtf.parser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The RTF lexer: text as one char per byte without CR and LF, \'hh as symbol "'" with the byte as
 * parameter, \binN with its N bytes as text.
 */
public class Scanner extends TokenInput
{
   private final InputStream in;
   private ParserState current;
   /**
    * Holds one pushed-back character; -2 means empty, because -1 is already the end-of-stream
    * value of read().
    */
   private int next = -2;

   public Scanner(InputStream in, ParserState root)
   {
      super(null, root);
      this.in = new BufferedInputStream(in);
      current = root;
   }

   private int read() throws IOException
   {
      int c = next == -2 ? in.read() : next;
      next = -2;
      return c;
   }

   protected Token nextToken() throws IOException
   {
      int c = read();
      // Bare line breaks between tokens carry no meaning and are skipped.
      while (c == '\r' || c == '\n')
      {
         c = read();
      }
      switch (c)
      {
         case -1:
            return new Token(Token.EOF, current);
         case '{':
            current = new ParserState(current);
            return new Token(Token.GROUP_START, current);
         case '}':
            // A "}" at the root has no parent, so the token keeps the root state instead of a null
            // one.
            Token t = new Token(Token.GROUP_END, current.parent == null ? current : current.parent);
            t.closed = current;
            current = (ParserState) t.state;
            return t;
         case '\\':
            return control();
         default:
            StringBuilder b = new StringBuilder();
            // A text run stops at a brace, a backslash or the end of input. Line breaks inside the
            // run are dropped.
            for (; c >= 0 && c != '{' && c != '}' && c != '\\'; c = read())
            {
               if (c != '\r' && c != '\n')
               {
                  b.append((char) c);
               }
            }
            // The stopping character, including -1 at the end, is pushed back so the next call
            // starts with it.
            next = c;
            Token text = new Token(Token.TEXT, current);
            text.text = b.toString();
            return text;
      }
   }

   private Token control() throws IOException
   {
      int c = read();
      Token t = new Token(Token.CONTROL_SYMBOL, current);
      if (c == '*')
      {
         t.type = Token.IGNORABLE;
      }
      else if (c == '\r' || c == '\n')
      {
         t.type = Token.CONTROL_WORD;
         t.control = "par";
      }
      else if (c == '\'')
      {
         t.control = "'";
         // If the first character is not a hex digit, the value is negative, so hasParam stays
         // false.
         t.param = Character.digit(read(), 16) * 16 + Character.digit(read(), 16);
         t.hasParam = t.param >= 0;
      }
      else if (Character.isLetter(c) && c < 128)
      {
         StringBuilder b = new StringBuilder();
         for (; Character.isLetter(c) && c < 128; c = read())
         {
            b.append((char) c);
         }
         t.type = Token.CONTROL_WORD;
         t.control = b.toString();
         boolean negative = c == '-';
         if (negative)
         {
            c = read();
         }
         for (; c >= '0' && c <= '9'; c = read())
         {
            t.param = t.param * 10 + c - '0';
            t.hasParam = true;
         }
         t.param = negative ? -t.param : t.param;
         // A space after a control word is its delimiter and is consumed; any other character is
         // pushed back.
         if (c != ' ')
         {
            next = c;
         }
         // The N bytes after \binN are read raw, braces and backslashes included, and reading
         // stops early at the end of input.
         if (t.control.equals("bin") && t.param > 0)
         {
            StringBuilder data = new StringBuilder();
            while (data.length() < t.param && (c = read()) >= 0)
            {
               data.append((char) c);
            }
            t.text = data.toString();
         }
      }
      else
      {
         // Any other character becomes a control symbol such as \~; a backslash at the end of
         // input gives an empty control.
         t.control = c < 0 ? "" : String.valueOf((char) c);
      }
      return t;
   }
}
