package de.vc.io.rtf.parser;

import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Drops a filtered control word that repeats the token just before it in the same group.
 */
public class RepeatedControlTokenFilter extends TokenInput
{
   private final Set<String> filtered = new HashSet<>();
   private Token last;

   public RepeatedControlTokenFilter(TokenInput in, Log log)
   {
      super(in, null);
   }

   /** Filters the reset words \pard, \plain and \sectd, where a repetition changes nothing. */
   public void addDefaultFilters()
   {
      Collections.addAll(filtered, "pard", "plain", "sectd");
   }

   protected Token nextToken() throws IOException
   {
      Token t = pull();
      while (last != null && t.type == Token.CONTROL_WORD && filtered.contains(t.control)
         && last.type == Token.CONTROL_WORD && t.control.equals(last.control) && t.state == last.state)
      {
         t = pull();
      }
      return last = t;
   }
}
