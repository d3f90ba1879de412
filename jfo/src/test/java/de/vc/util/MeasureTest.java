/*
 * Checks Measure's parsing, unit conversion, equality across units, arithmetic and scaling.
 */
package de.vc.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MeasureTest
{
   @Test
   void parsesConvertsAndComputes()
   {
      assertEquals("1.27cm", new Measure(" 1.27 cm").toString());
      // 12pt at 20 twips per point is 240.
      assertEquals(240, new Measure("12pt").getValue(Measure.TWIPS), 1e-9);
      assertEquals(new Measure("36pt"), new Measure(Measure.TWIPS, 720));
      assertThrows(IllegalArgumentException.class, () -> new Measure("12%").getValue(Measure.CM));
      assertThrows(IllegalArgumentException.class, () -> new Measure("12px"));
      // digits truncate, as FontMetricsHelper needs
      assertEquals(10.9, new Measure("10.99pt").getValue(Measure.POINTS, 1), 1e-9);

      Measure h = new Measure("2cm");
      // 567 twips is about 1.000125cm, so the sum prints as 3.0001cm.
      assertEquals("3.0001cm", h.add(new Measure(Measure.TWIPS, 567)).toString());
      assertEquals("-2cm", h.negate().subtract(null).toString());
      assertSame(h, Measure.max(new Measure("1pt"), h));
      // Neither negate nor add changed h.
      assertEquals("2cm", h.toString());
      // scaling rounds and stays with derived values
      Measure m = new Measure("1in");
      m.changeUnit(Measure.CM);
      m.setScaling(1);
      m.changeUnit(Measure.POINTS);
      // Scaling 1 shows 1in as 2.5cm, which is about 70.87pt. A third of that is about 23.62,
      // printed with one digit as 23.6.
      assertEquals("23.6pt", m.multiply(1 / 3.0).toString());
   }
}
