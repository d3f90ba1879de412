package de.vc.io.rtf.parser;

/**
 * An entry of the list override table (\listoverride): the list a \ls number stands for.
 */
public class ListOverride
{
   RTFList list;
   /** Whether the list is this override's own copy. */
   private boolean own;

   /** The list, null if its \listid is unknown. */
   public RTFList getList()
   {
      return list;
   }

   /** \listoverridestartat: the level starts again at start, counted in the override's own copy of the list. */
   void restart(int level, int start)
   {
      if (!own && list != null)
      {
         RTFList copy = new RTFList();
         list.levels.forEach(l -> copy.levels.add(l.dup()));
         list = copy;
         own = true;
      }
      ListLevel l = list == null ? null : list.getLevel(level);
      if (l != null)
      {
         l.startAt = start;
         l.value = start - 1;
      }
   }

   /** The label text of an item at the level; if numbered, the level counts up and restarts the lower ones. */
   public String increaseAndCreateText(int level, boolean numbered)
   {
      ListLevel l = list == null ? null : list.getLevel(level);
      if (l == null)
      {
         return "";
      }
      if (numbered)
      {
         l.value++;
         for (int i = level + 1; i < list.levels.size(); i++)
         {
            ListLevel lower = list.levels.get(i);
            lower.value = lower.noRestart ? lower.value : lower.startAt - 1;
         }
      }
      StringBuilder b = new StringBuilder();
      String s = l.text.toString();
      int length = s.isEmpty() ? 0 : Math.min(s.charAt(0), s.length() - 1);
      for (int i = 1; i <= length; i++)
      {
         char c = s.charAt(i);
         if (c >= 9)
         {
            b.append(c);
         }
         else if (list.getLevel(c) != null)
         {
            b.append(list.getLevel(c).number());
         }
      }
      return b.toString();
   }
}
