package de.vc.jfo.tools;

import de.vc.util.Measure;

/** Static helpers: class probes and twips conversion (1440 twips = 1 inch = 2.54 cm = 72 pt). */
public final class Util
{
   private Util()
   {
   }

   /** @return true if the class can be loaded. */
   public static boolean isClassAvailable(String className)
   {
      try
      {
         Class.forName(className, false, Util.class.getClassLoader());
         return true;
      }
      catch (Throwable t)
      {
         return false;
      }
   }

   /** @return twips in cm, unrounded. */
   public static Measure twipsToCM(int twips)
   {
      return Measure.Factory.create(Measure.CM, twips * 2.54 / 1440);
   }

   /** @return twips in cm, rounded to scale decimal digits. */
   public static Measure twipsToCM(int twips, int scale)
   {
      Measure m = twipsToCM(twips);
      m.setScaling(scale);
      return m;
   }

   /** @return twips in pt. */
   public static Measure twipsToPt(int twips)
   {
      return Measure.Factory.create(Measure.POINTS, twips / 20.0);
   }
}
