package de.vc.io.rtf.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * The list override table (\listoverridetable) by \ls number.
 */
public class ListOverrideTable
{
   final Map<Integer, ListOverride> overrides = new HashMap<>();

   /** The override of \ls, null if not defined. */
   public ListOverride getOverride(int ls)
   {
      return overrides.get(ls);
   }
}
