package de.vc.util;

/** String helpers. */
public final class Strings
{
   private Strings()
   {
   }

   /** Returns the string, or if longer than maxLength, its start and end joined by "...". */
   public static String trimInMiddle(String s, int maxLength)
   {
      if (s == null || s.length() <= maxLength)
      {
         return s;
      }
      if (maxLength < 5)
      {
         return s.substring(0, maxLength);
      }
      int head = (maxLength - 2) / 2;
      return s.substring(0, head) + "..." + s.substring(s.length() - (maxLength - 3 - head));
   }

   /** Returns the value as lower-case hex text of exactly that many digits. */
   public static String toHexString(int value, int digits)
   {
      String hex = "0".repeat(digits) + Integer.toHexString(value);
      return hex.substring(hex.length() - digits);
   }
}
