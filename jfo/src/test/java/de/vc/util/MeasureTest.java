package de.vc.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MeasureTest
{
   @Test
   void parsesConvertsAndPrintsFoText()
   {
      assertEquals(120, (int) new Measure("120%").getValue(Measure.PERCENTAGE, 0));
      assertEquals("1.27cm", new Measure(" 1.27 cm").toString());
      assertEquals(240, new Measure("12pt").getValue(Measure.TWIPS), 1e-9);
      assertEquals("36pt", new Measure(Measure.TWIPS, 720).toString());
      assertEquals(new Measure("12pt"), new Measure(Measure.TWIPS, 240));
      assertEquals(new Measure("12pt").hashCode(), new Measure(Measure.TWIPS, 240).hashCode());
      assertNotEquals(new Measure("12pt"), new Measure("12%"));
      assertThrows(IllegalArgumentException.class, () -> new Measure("12%").getValue(Measure.CM));
      assertThrows(IllegalArgumentException.class, () -> new Measure("12px"));
   }

   @Test
   void truncatesToWholePoints()
   {
      // FontMetricsHelper: 10.5pt must give 10, also 10.99pt
      assertEquals(10, (int) new Measure("10.5pt").getValue(Measure.POINTS, 0));
      assertEquals(10.9, new Measure("10.99pt").getValue(Measure.POINTS, 1), 1e-9);
   }

   @Test
   void arithmeticLeavesOperandsAlone()
   {
      Measure h = new Measure("2cm");
      Measure b = new Measure("1pt");
      Measure sum = h.add(new Measure(Measure.TWIPS, 567));
      assertEquals("2cm", h.toString());
      assertEquals("3.0001cm", sum.toString());
      assertEquals("-2cm", h.negate().toString());
      assertEquals("2cm", h.subtract(null).toString());
      assertEquals(-1, b.negate().subtract(b).signum());
      assertEquals("1pt", b.toString());
      assertEquals("3cm", h.multiply(1.5).toString());
      assertEquals("2cm", h.subtract(Measure.Factory.nullValue()).toString());
      assertTrue(b.isLess(h));
      assertSame(h, Measure.max(b, h));
   }

   @Test
   void changeUnitAndScalingWorkInPlace()
   {
      Measure m = new Measure("1in");
      m.changeUnit(Measure.CM);
      assertEquals("2.54cm", m.toString());
      m.setScaling(1);
      assertEquals("2.5cm", m.toString());
      m.changeUnit(Measure.POINTS);
      assertEquals("70.9pt", m.toString());
      // derived values keep the scaling
      assertEquals("23.6pt", m.multiply(1 / 3.0).toString());
   }
}
