package de.vc.io.rtf.parser;

/**
 * The table nesting of a paragraph (\intbl, \itap); immutable, reset by \pard.
 */
public class TableContext
{
   static final TableContext NONE = new TableContext(0);
   private final int tableLevel;

   TableContext(int tableLevel)
   {
      this.tableLevel = tableLevel;
   }

   /** 0 outside tables, 1 in a table, 2 in a nested table ... */
   public int getTableLevel()
   {
      return tableLevel;
   }
}
