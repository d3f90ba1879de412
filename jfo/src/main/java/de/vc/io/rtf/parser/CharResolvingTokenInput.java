package de.vc.io.rtf.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves bytes and \'hh (in the code page of the font or the document), &#92;uN (with &#92;ucN) and
 * the special symbols into text, one token for adjacent text. The last stage: it reads the properties.
 */
public class CharResolvingTokenInput extends TokenInput
{
   /**
    * \~ is a non-breaking space, \- a soft hyphen and \_ a non-breaking hyphen; escaped braces and
    * backslash stand for themselves.
    */
   private static final Map<String, String> SYMBOLS = Map.ofEntries(Map.entry("~", "\u00a0"),
      Map.entry("-", "\u00ad"), Map.entry("_", "\u2011"), Map.entry("{", "{"), Map.entry("}", "}"),
      Map.entry("\\", "\\"), Map.entry("emdash", "\u2014"),
      Map.entry("endash", "\u2013"), Map.entry("bullet", "\u2022"), Map.entry("lquote", "\u2018"),
      Map.entry("rquote", "\u2019"), Map.entry("ldblquote", "\u201c"), Map.entry("rdblquote", "\u201d"));
   private final Map<Integer, Charset> charsets = new HashMap<>();
   /** Characters still to skip after &#92;u. */
   private int skip;

   public CharResolvingTokenInput(TokenInput in)
   {
      super(in, null);
   }

   protected Token nextToken() throws IOException
   {
      StringBuilder text = new StringBuilder();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Token first = null;
      for (;;)
      {
         Token t = pull();
         boolean word = t.type == Token.CONTROL_WORD;
         String symbol = word || t.type == Token.CONTROL_SYMBOL ? SYMBOLS.get(t.control) : null;
         if (t.type == Token.TEXT)
         {
            int n = Math.min(skip, t.text.length());
            skip -= n;
            for (int i = n; i < t.text.length(); i++)
            {
               // write keeps the low eight bits of each char, so text joins the \'hh bytes as one
               // byte run that is decoded together.
               bytes.write(t.text.charAt(i));
            }
         }
         else if (symbol != null || t.type == Token.CONTROL_SYMBOL && t.control.equals("'"))
         {
            // Each \'hh or symbol counts as one fallback character while skipping.
            if (skip > 0)
            {
               skip--;
            }
            else if (symbol == null)
            {
               bytes.write(t.param);
            }
            else
            {
               // Pending bytes are decoded before the symbol is appended, which keeps the text in
               // order.
               decode(bytes, text, t);
               text.append(symbol);
            }
         }
         else if (word && t.control.equals("u"))
         {
            decode(bytes, text, t);
            text.append((char) t.param);
            skip = props(t).unicodeSkip;
         }
         else if (word && t.control.equals("uc"))
         {
            props(t).unicodeSkip = t.param;
            continue;
         }
         else
         {
            // Any other token ends fallback skipping.
            skip = 0;
            if (first == null)
            {
               return t;
            }
            // The ending token is pushed back so that a later call returns it after this run.
            pending.push(t);
            decode(bytes, text, first);
            // A run that decodes to nothing, such as one holding only skipped fallback characters,
            // yields no TEXT token.
            if (text.length() == 0)
            {
               first = null;
               continue;
            }
            // The run takes the state of its first token, the same state whose code page decoded
            // it above.
            Token r = new Token(Token.TEXT, first.state);
            r.text = text.toString();
            return r;
         }
         if (first == null)
         {
            first = t;
         }
      }
   }

   private static RTFProperties props(Token t)
   {
      return ((ParserState) t.state).props;
   }

   /** Appends the collected bytes, decoded in the code page of t's group, and clears them. */
   private void decode(ByteArrayOutputStream bytes, StringBuilder text, Token t)
   {
      if (bytes.size() > 0)
      {
         RTFProperties p = props(t);
         int cp = p.text.getCodePage();
         // A code page of 0 in the text properties falls back to the document's code page.
         text.append(bytes.toString(charsets.computeIfAbsent(cp == 0 ? p.document.codePage : cp,
            CharResolvingTokenInput::charset)));
         bytes.reset();
      }
   }

   private static Charset charset(int codePage)
   {
      String name = switch (codePage)
      {
         case 850 -> "cp850";
         case 1361 -> "x-Johab";
         case 10000 -> "x-MacRoman";
         case 28591 -> "ISO-8859-1";
         default -> "windows-" + codePage;
      };
      // Any name that Charset.isSupported rejects falls back to windows-1252; other code pages map
      // to "windows-" plus the number, so 1251 gives windows-1251.
      return Charset.isSupported(name) ? Charset.forName(name) : Charset.forName("windows-1252");
   }
}
