package de.vc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/** A number with a unit, such as 12pt or 150%; arithmetic gives new measures; twips print as pt. */
public class Measure
{
   public static final String POINTS = "pt";
   public static final String CM = "cm";
   public static final String TWIPS = "twips";
   public static final String PERCENTAGE = "%";

   /** Units per inch of every length unit. */
   private static final Map<String, Double> PER_INCH = Map.of(POINTS, 72.0, CM, 2.54, "mm", 25.4, "in", 1.0,
      TWIPS, 1440.0);

   private double value;
   private String unit;
   /** Decimal digits the value is rounded to, -1 for none. */
   private int scaling = -1;

   /** Creates a measure with the given unit (one of the constants, "mm" or "in"). */
   public Measure(String unit, double value)
   {
      this.unit = checked(unit);
      this.value = value;
   }

   /** Parses a text such as "12pt" or "120%"; a bare number has no unit. */
   public Measure(String text)
   {
      String t = text.trim();
      int i = t.length();
      while (i > 0 && !Character.isDigit(t.charAt(i - 1)) && t.charAt(i - 1) != '.')
      {
         i--;
      }
      unit = checked(t.substring(i).trim().toLowerCase());
      value = Double.parseDouble(t.substring(0, i));
   }

   private static String checked(String unit)
   {
      if (!PER_INCH.containsKey(unit) && !PERCENTAGE.equals(unit) && !"".equals(unit))
      {
         throw new IllegalArgumentException("Unknown unit: " + unit);
      }
      return unit;
   }

   /** Creates measures. */
   public static class Factory
   {
      public static Measure create(String unit, double value)
      {
         return new Measure(unit, value);
      }

      /** Returns a new zero length, neutral in arithmetic with any unit. */
      public static Measure nullValue()
      {
         return new Measure(POINTS, 0);
      }
   }

   /** Returns the value converted to the unit; IllegalArgumentException if it does not convert. */
   public double getValue(String unit)
   {
      if (unit.equals(this.unit) || value == 0 || this.unit.isEmpty())
      {
         return value;
      }
      Double from = PER_INCH.get(this.unit);
      Double to = PER_INCH.get(unit);
      if (from == null || to == null)
      {
         throw new IllegalArgumentException("Cannot convert " + this + " to " + unit);
      }
      return value * to / from;
   }

   /** Returns the value converted to the unit, cut (not rounded) to the decimal digits. */
   public double getValue(String unit, int digits)
   {
      return BigDecimal.valueOf(getValue(unit)).setScale(digits, RoundingMode.DOWN).doubleValue();
   }

   /** Converts this measure in place. */
   public void changeUnit(String unit)
   {
      value = round(getValue(unit), scaling);
      this.unit = unit;
   }

   /** Rounds this measure in place, now and after unit changes, to the decimal digits. */
   public void setScaling(int digits)
   {
      scaling = digits;
      value = round(value, digits);
   }

   public int signum()
   {
      return (int) Math.signum(value);
   }

   /** Returns this plus the other measure (null counts as zero) in this unit. */
   public Measure add(Measure m)
   {
      return derive(m == null ? value : value + m.getValue(unit));
   }

   /** Returns this minus the other measure (null counts as zero) in this unit. */
   public Measure subtract(Measure m)
   {
      return derive(m == null ? value : value - m.getValue(unit));
   }

   public Measure negate()
   {
      return derive(-value);
   }

   public Measure multiply(double factor)
   {
      return derive(value * factor);
   }

   public boolean isLess(Measure m)
   {
      return value < m.getValue(unit);
   }

   /** Returns the larger of the two measures (the first if they are equal). */
   public static Measure max(Measure a, Measure b)
   {
      return a.isLess(b) ? b : a;
   }

   private Measure derive(double v)
   {
      Measure m = new Measure(unit, v);
      m.setScaling(scaling);
      return m;
   }

   private static double round(double v, int digits)
   {
      return digits < 0 ? v : BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).doubleValue();
   }

   /** Returns the plain text of the number with at most the given decimal digits. */
   static String format(double v, int digits)
   {
      return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
   }

   /** Value in thousandths of a twip (lengths) or of the unit. */
   private long key()
   {
      return Math.round((PER_INCH.containsKey(unit) ? getValue(TWIPS) : value) * 1000);
   }

   @Override
   public boolean equals(Object o)
   {
      if (!(o instanceof Measure))
      {
         return false;
      }
      Measure m = (Measure) o;
      boolean length = PER_INCH.containsKey(unit);
      return key() == m.key() && (length ? PER_INCH.containsKey(m.unit) : unit.equals(m.unit));
   }

   @Override
   public int hashCode()
   {
      return Long.hashCode(key());
   }

   /** Returns the XSL-FO text, for example "1.27cm", "12pt" or "150%". */
   @Override
   public String toString()
   {
      int digits = scaling < 0 ? 4 : scaling;
      return TWIPS.equals(unit) ? format(getValue(POINTS), digits) + POINTS : format(value, digits) + unit;
   }
}
