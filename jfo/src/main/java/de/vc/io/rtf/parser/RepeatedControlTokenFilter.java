package de.vc.io.rtf.parser;

import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Drops a control word that repeats the token just before it in the same group, for words where a
 * repetition changes nothing.
 */
public class RepeatedControlTokenFilter extends TokenInput
{
   private final Log log;
   private final Set<String> filtered = new HashSet<>();
   private Token last;

   public RepeatedControlTokenFilter(TokenInput in, Log log)
   {
      super(in, null);
      this.log = log;
   }

   /**
    * Filters the reset words \pard, \plain and \sectd: they restore defaults, so a second one right after
    * the first is a no-op. Words that produce content or count (\par, \cell, \tab ...) are never dropped.
    */
   public void addDefaultFilters()
   {
      filtered.add("pard");
      filtered.add("plain");
      filtered.add("sectd");
   }

   protected Token nextToken() throws IOException
   {
      Token t = pull();
      while (last != null && t.type == Token.CONTROL_WORD && filtered.contains(t.control)
         && last.type == Token.CONTROL_WORD && t.control.equals(last.control) && t.state == last.state)
      {
         if (log.isTraceEnabled())
         {
            log.trace("Repeated \\" + t.control + " dropped");
         }
         t = pull();
      }
      return last = t;
   }
}
