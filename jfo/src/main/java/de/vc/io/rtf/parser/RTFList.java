package de.vc.io.rtf.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the list table (\list), with its levels.
 */
public class RTFList
{
   final List<ListLevel> levels = new ArrayList<>();

   /** The level by \ilvl, null if the list has none such. */
   public ListLevel getLevel(int level)
   {
      return level >= 0 && level < levels.size() ? levels.get(level) : null;
   }
}
