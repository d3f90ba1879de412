package de.vc.util;

import java.awt.Color;

/** Turns attribute values into their XML text. */
public class ValueFactory
{
   private static final ValueFactory INSTANCE = new ValueFactory();

   public static ValueFactory instance()
   {
      return INSTANCE;
   }

   /** Returns the text of any value: a color as "#rrggbb", a double without trailing zeros. */
   public String createStringForced(Object value)
   {
      if (value instanceof Color)
      {
         return String.format("#%06x", ((Color) value).getRGB() & 0xffffff);
      }
      if (value instanceof Double || value instanceof Float)
      {
         return Measure.format(((Number) value).doubleValue(), 6);
      }
      return String.valueOf(value);
   }
}
