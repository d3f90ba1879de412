package de.vc.io.rtf.parser;

import de.vc.util.Measure;

import java.awt.Color;

/**
 * Character formatting of a group; an attribute is undefined (getters give the default) until set.
 */
public class TextProperties extends PropertySet
{
   static final int FONT = 0, SIZE = 1, BOLD = 2, ITALIC = 3, STRIKE = 4, UNDERLINE = 5, VALIGN = 6,
      OFFSET = 7, SPACING = 8, SCALE = 9, FOREGROUND = 10, BACKGROUND = 11, SHADING = 12, LANGUAGE = 13,
      HIDDEN = 14, REVISION = 15;
   private Object[] values = new Object[16];

   void set(int attribute, Object value)
   {
      values[attribute] = value;
   }

   private double number(int attribute, double def)
   {
      Object v = values[attribute];
      return v == null ? def : ((Number) v).doubleValue();
   }

   private boolean flag(int attribute)
   {
      return Boolean.TRUE.equals(values[attribute]);
   }

   /** Name of the \f font, null when none is set (then the default font applies). */
   public String getFontName()
   {
      FontDefinition f = (FontDefinition) values[FONT];
      return f == null ? null : f.name;
   }

   public String getUsedFontName(String defaultName)
   {
      String name = getFontName();
      return name == null ? defaultName : name;
   }

   /** Code page of the font's charset, 0 for the document's. */
   int getCodePage()
   {
      FontDefinition f = (FontDefinition) values[FONT];
      return f == null ? 0 : f.getCodePage();
   }

   /** \fs (half points), 12pt by default. */
   public Measure getFontSize()
   {
      return Measure.Factory.create(Measure.POINTS, number(SIZE, 24) / 2);
   }

   public boolean isBold()
   {
      return flag(BOLD);
   }

   public boolean isItalic()
   {
      return flag(ITALIC);
   }

   /** \strike or \striked1. */
   public boolean isStrikethrough()
   {
      return flag(STRIKE);
   }

   /** \v */
   public boolean isHidden()
   {
      return flag(HIDDEN);
   }

   /** 0 none, 1 single (&#92;ul), 2 any other &#92;ul* kind. */
   public int getUnderline()
   {
      return (int) number(UNDERLINE, 0);
   }

   /** 0 none, 4 superscript (\super), 5 subscript (\sub). */
   public int getVerticalAlign()
   {
      return (int) number(VALIGN, 0);
   }

   /** &#92;up / \dn in points, positive upwards. */
   public double getVerticalOffset()
   {
      return number(OFFSET, 0);
   }

   /** \expnd / \expndtw in points. */
   public float getCharSpacing()
   {
      return (float) number(SPACING, 0);
   }

   /** \charscalex in percent. */
   public int getScaleX()
   {
      return (int) number(SCALE, 100);
   }

   /** \cf, null for automatic. */
   public Color getForegroundColor()
   {
      return (Color) values[FOREGROUND];
   }

   /** \highlight or \cb, null when none. */
   public Color getBackgroundColor()
   {
      return (Color) values[BACKGROUND];
   }

   /** \chcbpat, null when none. */
   public Color getShadingBGColor()
   {
      return (Color) values[SHADING];
   }

   /** \lang (a Windows language id), 0 when unknown. */
   public int getLanguage()
   {
      return (int) number(LANGUAGE, 0);
   }

   /** 0 none, 1 revised (\revised), 2 deleted (\deleted). */
   public int getTrackChangesState()
   {
      return (int) number(REVISION, 0);
   }

   /** Overlays the attributes that t defines; without override only those undefined here. */
   public void apply(TextProperties t, boolean override)
   {
      for (int i = 0; i < values.length; i++)
      {
         if (t.values[i] != null && (override || values[i] == null))
         {
            values[i] = t.values[i];
         }
      }
   }

   public TextProperties copy()
   {
      TextProperties t = dup();
      t.values = values.clone();
      return t;
   }
}
