/*
 * Estimates the height in points of a header or footer by walking its tree of formatting objects,
 * starting from a 12-point font. Nested blocks and paragraph frames add their own heights, and all
 * other elements count as characters that fill lines of the given width. Each block then adds its
 * lines times the line height, plus its spacing, and every level adds its padding and border
 * widths.
 */
package de.vc.jfo.rtf;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.StaticContent;
import de.vc.util.Measure;

/**
 * Estimates the height of a header or footer from its text, font sizes, line heights and spacing.
 */
class HeightEstimator
{
   /** Average character width as a part of the font size. */
   private static final double CHAR_WIDTH = 0.5;

   /** The height in points of a header or footer of the given width. */
   Measure estimateHeight(StaticContent content, Measure width)
   {
      return Measure.Factory.create(Measure.POINTS, height(content, width.getValue(Measure.POINTS), 12));
   }

   private double height(FormattingObject fo, double width, double fontSize)
   {
      double height = 0;
      int chars = 0;
      Measure size = (Measure) fo.getAttribute("font-size");
      // A percentage font size is skipped and the inherited size kept, so children get the nearest
      // absolute size.
      if (size != null && !size.toString().endsWith("%"))
      {
         fontSize = size.getValue(Measure.POINTS);
      }
      for (Object e : fo.getElements())
      {
         if (e instanceof Block || e instanceof ParagraphFrame)
         {
            height += height((FormattingObject) e, width, fontSize);
         }
         else
         {
            chars += e instanceof FormattingObject ? ((FormattingObject) e).getContentText(true).length()
               : e.toString().length();
         }
      }
      if (fo instanceof Block)
      {
         // Example: 100 characters at 12 points in a 300-point width give 100 * 12 * 0.5 / 300 = 2
         // lines; a block with neither text nor nested height still counts one line.
         int lines = Math.max(chars > 0 || height == 0 ? 1 : 0,
            (int) Math.ceil(chars * fontSize * CHAR_WIDTH / width));
         height += lines * lineHeight((Measure) fo.getAttribute("line-height"), fontSize)
            + points(fo, "space-before") + points(fo, "space-after");
      }
      return height + points(fo, "padding-top") + points(fo, "padding-bottom") + points(fo, "border-top-width")
         + points(fo, "border-bottom-width");
   }

   private static double lineHeight(Measure lineHeight, double fontSize)
   {
      if (lineHeight == null)
      {
         // Without a line height, a factor of the font size from FontMetricsHelper is used.
         return fontSize * FontMetricsHelper.AUTO_FONT_HEIGHT_FACTOR;
      }
      String text = lineHeight.toString();
      // A percentage is taken of the font size, e.g. 150% at 12 points gives 18 points.
      return text.endsWith("%") ? fontSize * Double.parseDouble(text.substring(0, text.length() - 1)) / 100
         : lineHeight.getValue(Measure.POINTS);
   }

   private static double points(FormattingObject fo, String attribute)
   {
      Object m = fo.getAttribute(attribute);
      // Missing or non-Measure attributes count as zero.
      return m instanceof Measure ? ((Measure) m).getValue(Measure.POINTS) : 0;
   }
}
