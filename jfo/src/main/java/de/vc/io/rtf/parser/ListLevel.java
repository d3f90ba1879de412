package de.vc.io.rtf.parser;

/**
 * A level of a list (\listlevel) with its counter.
 */
public class ListLevel extends PropertySet
{
   /** The formatting given in the level, for the label; attributes not set there stay undefined. */
   public RTFProperties properties;
   /** \levelnfc: 0 decimal, 1/2 upper/lower roman, 3/4 upper/lower letter, 22 two digits, 23 bullet, 255 none. */
   int format;
   /** \levelstartat */
   int startAt = 1;
   /** The last number given; startAt - 1 before the first. */
   int value;
   /** \levelnorestart: not restarted when a higher level counts. */
   boolean noRestart;
   /** \leveltext: the length character, then the text; characters below 9 stand for a level's number. */
   final StringBuilder text = new StringBuilder();

   /** \levelnfc23 */
   public boolean isBullet()
   {
      return format == 23;
   }

   /** Takes back one count. */
   public void decreaseValue()
   {
      value--;
   }

   /** The current number in this level's format. */
   String number()
   {
      int n = Math.max(value, startAt);
      return switch (format)
      {
         case 1 -> roman(n).toUpperCase();
         case 2 -> roman(n);
         case 3 -> letters(n).toUpperCase();
         case 4 -> letters(n);
         case 22 -> n < 10 ? "0" + n : String.valueOf(n);
         case 255 -> "";
         default -> String.valueOf(n);
      };
   }

   private static String roman(int n)
   {
      String[] digits = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
      int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < values.length; i++)
      {
         for (; n >= values[i]; n -= values[i])
         {
            b.append(digits[i]);
         }
      }
      return b.toString();
   }

   /** a ... z, then aa ... zz and so on. */
   private static String letters(int n)
   {
      return n < 1 ? "" : String.valueOf((char) ('a' + (n - 1) % 26)).repeat((n - 1) / 26 + 1);
   }
}
