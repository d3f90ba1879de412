/*
 * Removes whole groups whose first control word, or the word right after \*, is in the filtered
 * set, and passes all other tokens through. It looks ahead up to two tokens and pushes them back
 * when a group is kept.
 */
package de.vc.io.rtf.parser;

import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Drops the groups that start with one of the filtered control words, also behind \*.
 */
public class DestinationControlFilter extends TokenInput
{
   private final Set<String> filtered = new HashSet<>();

   public DestinationControlFilter(TokenInput in, Log log)
   {
      super(in, null);
   }

   /** Drops every group that starts with this control word. */
   public void addFilteredControl(String control)
   {
      filtered.add(control);
   }

   protected Token nextToken() throws IOException
   {
      Token t = pull();
      while (t.type == Token.GROUP_START)
      {
         Token n = pull();
         Token m = n.type == Token.IGNORABLE ? pull() : null;
         Token c = m == null ? n : m;
         if (c.type != Token.CONTROL_WORD || !filtered.contains(c.control))
         {
            if (m != null)
            {
               // m is pushed before n, so that when read back last-in first-out, n comes first.
               pending.push(m);
            }
            pending.push(n);
            return t;
         }
         int level = t.state.level;
         // Skipping stops at EOF or at a group end below the start token's level, so nested groups
         // are dropped along with the filtered group.
         while (c.type != Token.EOF && (c.type != Token.GROUP_END || c.state.level >= level))
         {
            c = pull();
         }
         // The loop goes on so that a filtered group followed directly by another group is checked
         // as well.
         t = pull();
      }
      return t;
   }
}
