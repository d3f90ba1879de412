package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.Definitions;
import de.vc.io.rtf.parser.ParagraphProperties;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.flow.ListBlock;
import de.vc.jfo.flow.ListItem;
import de.vc.jfo.flow.ListItemBody;
import de.vc.jfo.flow.StaticContent;
import de.vc.jfo.flow.Table;
import de.vc.jfo.flow.TableCell;
import de.vc.jfo.flow.TableRow;
import de.vc.jfo.tools.Util;
import de.vc.xml.AbstractNode;

/**
 * The tables and lists as auto containers of the {@link DocumentBuilder}: a table and cell for each
 * nesting level (\itap), a list block for each list level (\ls, \ilvl) and a list item per paragraph.
 */
class TableListBuilder
{
   /** The context type of tables, cells, list blocks and items. */
   private static final int TYPE = 4;
   private final ImporterContext iContext;
   private final DocumentBuilder builder;

   private static class LevelBlock extends ListBlock
   {
      final int ls, level;

      LevelBlock(int ls, int level)
      {
         this.ls = ls;
         this.level = level;
      }
   }

   TableListBuilder(ImporterContext iContext, DocumentBuilder builder)
   {
      this.iContext = iContext;
      this.builder = builder;
   }

   /** Opens the tables, cell, list block and item the new paragraph needs. */
   void open(RTFProperties props)
   {
      openTables(props.getTableContext().getTableLevel());
      ParagraphProperties pp = props.getParagraph();
      Definitions d = iContext.definitions;
      if (pp.ls <= 0 || d.listOverrideTable == null || d.listOverrideTable.getOverride(pp.ls) == null)
      {
         return;
      }
      FormattingObject c = builder.getContainerContext().getContainer();
      if (!(c instanceof LevelBlock && ((LevelBlock) c).level == pp.listLevel))
      {
         // The label starts at the first-line indent, the body at the left indent.
         LevelBlock list = new LevelBlock(pp.ls, pp.listLevel);
         list.setAttribute("start-indent", Util.twipsToPt(pp.getLeftMargin()));
         list.setAttribute("provisional-distance-between-starts", Util.twipsToPt(Math.max(360, -pp.hangingIndent)));
         c.addElement(list);
         builder.pushContext(list, TYPE, false);
      }
      RTFListItem item = new RTFListItem(iContext, props);
      item.setCollapseEmpty(true);
      builder.getContainerContext().getContainer().addElement(item);
      builder.pushContext(item.getBody(), TYPE, false);
   }

   /** Opens tables and cells down to the level (\itap). */
   private void openTables(int level)
   {
      FOContainerContext cc = builder.getContainerContext();
      int open = tableLevel(cc);
      if (cc.getContainer() instanceof RTFTable && open <= level)
      {
         cc = builder.pushContext(((RTFTable) cc.getContainer()).addCell(), TYPE, false);
      }
      while (open < level)
      {
         RTFTable table = new RTFTable(++open);
         cc.getContainer().addElement(table);
         builder.pushContext(table, TYPE, false);
         cc = builder.pushContext(table.addCell(), TYPE, false);
      }
   }

   /** Whether a context (a table, cell, list block or item) and its parents still take the paragraph. */
   boolean isValid(FOContainerContext cc, ParagraphProperties pp)
   {
      int level = iContext.getCurrentProperties().getTableContext().getTableLevel();
      Object c = cc.getContainer();
      boolean valid = true;
      if (table(c) != null)
      {
         valid = tableLevel(cc) <= level;
      }
      else if (c instanceof LevelBlock || c instanceof ListItemBody)
      {
         RTFListItem item = c instanceof ListItemBody ? (RTFListItem) parent(c) : null;
         LevelBlock list = (LevelBlock) (item == null ? c : parent(item));
         valid = list.ls == pp.ls && tableLevel(cc) == level
            && (item == null ? list.level <= pp.listLevel : list.level < pp.listLevel || item.isCollapseEmpty());
      }
      FOContainerContext p = cc.getParentFOContext();
      return valid && (p == null || !isOwn(p.getContainer()) || isValid(p, pp));
   }

   /** Completes a closed table; drops an empty list block and an item without content or \par. */
   void closed(FOContainerContext cc)
   {
      Object c = cc.getContainer();
      if (c instanceof RTFTable)
      {
         ((RTFTable) c).finish(iContext.propertyMapper);
      }
      else if (c instanceof ListItemBody)
      {
         RTFListItem item = (RTFListItem) parent(c);
         if (item.isCollapseEmpty() && !(item.getBody().firstElement() instanceof ParagraphFrame) && item.isBodyEmpty())
         {
            if (item.getListLevel() != null && !item.getListLevel().isBullet())
            {
               item.revertNumbering();
            }
            ((AbstractNode) parent(item)).removeElement(item);
         }
      }
      else if (c instanceof LevelBlock && ((LevelBlock) c).isEmpty())
      {
         ((AbstractNode) parent(c)).removeElement(c);
      }
   }

   /** Formats the paragraph of a list item (the item gets the spacing); false for other paragraphs. */
   boolean finishParagraph(FOContainerContext cc, RTFProperties props)
   {
      if (!(cc.getContainer() instanceof ListItemBody))
      {
         return false;
      }
      iContext.propertyMapper.setAll4ListBody(props, cc.getParagraph());
      iContext.propertyMapper.setMargins4ListItem(props, (ListItem) parent(cc.getContainer()));
      return true;
   }

   /** \par: the paragraph's list item is kept even if empty; the next paragraph gets a new one. */
   void paragraphEnd()
   {
      for (FOContainerContext cc = builder.getContainerContext(); cc != null; cc = cc.getParentFOContext())
      {
         if (cc.getContainer() instanceof ListItemBody)
         {
            ((RTFListItem) parent(cc.getContainer())).setCollapseEmpty(false);
         }
         if (!(cc.getContainer() instanceof ParagraphFrame))
         {
            return;
         }
      }
   }

   /** \cell, \nestcell: ends the cell of the table level, an empty one if none is open. */
   void cellEnd(boolean nested)
   {
      int level = level(nested);
      builder.finishCurrentContainer(false, true, false);
      openTables(level);
      if (closeTo(level, true))
      {
         builder.pop();
      }
   }

   /** \row, \nestrow: ends the row of the table level with the row definition in force. */
   void rowEnd(boolean nested)
   {
      int level = level(nested);
      builder.finishCurrentContainer(false, true, false);
      if (closeTo(level, false))
      {
         ((RTFTable) builder.getContainerContext().getContainer()).endRow(iContext.getCurrentProperties().tableRow);
      }
   }

   /** The footer's target: with the "in-table" strategy the cell of a one-cell table, else the content. */
   FormattingObject footer(StaticContent content)
   {
      if (!"in-table".equalsIgnoreCase(iContext.getCMode().footerStrategy))
      {
         return content;
      }
      Table table = new Table();
      TableRow row = new TableRow();
      TableCell cell = new TableCell();
      table.setAttribute("width", "100%");
      cell.setAttribute("display-align", "after");
      table.getBody().addElement(row);
      row.addElement(cell);
      content.addElement(table);
      return cell;
   }

   /** \cell and \row end level 1, \nestcell and \nestrow the paragraph's level (\itap), at least 2. */
   private int level(boolean nested)
   {
      return nested ? Math.max(2, iContext.getCurrentProperties().getTableContext().getTableLevel()) : 1;
   }

   /** Closes the contexts in the level's table until its cell (or table) is on top; false if none. */
   private boolean closeTo(int level, boolean cell)
   {
      for (;;)
      {
         FOContainerContext cc = builder.getContainerContext();
         Object c = cc.getContainer();
         int open = tableLevel(cc);
         if (open < level || !(isOwn(c) || c instanceof ParagraphFrame))
         {
            return false;
         }
         if (open == level && (cell ? c instanceof TableCell : c instanceof RTFTable))
         {
            return true;
         }
         builder.pop();
      }
   }

   private static boolean isOwn(Object c)
   {
      return table(c) != null || c instanceof LevelBlock || c instanceof ListItemBody;
   }

   /** The level of the innermost table the context is in, 0 outside tables. */
   private static int tableLevel(FOContainerContext cc)
   {
      for (; cc != null; cc = cc.getParentFOContext())
      {
         RTFTable t = table(cc.getContainer());
         if (t != null)
         {
            return t.level;
         }
      }
      return 0;
   }

   /** The table of a table or one of its cells, else null. */
   private static RTFTable table(Object c)
   {
      if (c instanceof TableCell)
      {
         c = parent(parent(parent(c)));
      }
      return c instanceof RTFTable ? (RTFTable) c : null;
   }

   private static Object parent(Object o)
   {
      return o == null ? null : ((AbstractNode) o).getParent();
   }
}
