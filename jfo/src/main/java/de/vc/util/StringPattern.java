package de.vc.util;

import java.util.regex.Pattern;

/** A filename wildcard pattern: '*' matches any text, '?' one character. */
public class StringPattern
{
   private final String pattern;
   private final Pattern regex;

   public StringPattern(String pattern, boolean caseSensitive)
   {
      this.pattern = pattern;
      StringBuilder re = new StringBuilder();
      for (String part : pattern.split("(?=[*?])|(?<=[*?])"))
      {
         re.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
      }
      regex = Pattern.compile(re.toString(), Pattern.DOTALL
         | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
   }

   /** Tells whether the whole text matches the pattern. */
   public boolean isMatching(String text)
   {
      return text != null && regex.matcher(text).matches();
   }

   /** Returns the pattern text. */
   @Override
   public String toString()
   {
      return pattern;
   }
}
