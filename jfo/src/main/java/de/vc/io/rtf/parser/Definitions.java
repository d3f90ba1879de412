package de.vc.io.rtf.parser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The document's tables: fonts, colours, lists and list overrides.
 */
public class Definitions
{
   /** Null until the document has a \listoverridetable. */
   public ListOverrideTable listOverrideTable;
   final Map<Integer, FontDefinition> fonts = new HashMap<>();
   final List<Color> colors = new ArrayList<>();
   final Map<Integer, RTFList> lists = new HashMap<>();
   /** \deff */
   int defaultFont;

   /** The \deff font; one without a name if the table has no such font. */
   public FontDefinition getDefaultFont()
   {
      FontDefinition f = fonts.get(defaultFont);
      return f != null ? f : new FontDefinition();
   }

   /** The colour of a colour table index, null for automatic or an unknown index. */
   Color getColor(int index)
   {
      return index >= 0 && index < colors.size() ? colors.get(index) : null;
   }
}
