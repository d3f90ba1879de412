package de.vc.jfo.env;

/** Tells the RTF import what the target formatter supports, one constant per target. */
public final class RTF2FOCompatibilityMode
{
   /** Plain XSL 1.1 as the W3C specifies it. */
   public static final RTF2FOCompatibilityMode W3C = new RTF2FOCompatibilityMode("w3c", true, "block", false, true, "region");
   public static final RTF2FOCompatibilityMode FOP_1_1 = new RTF2FOCompatibilityMode("fop-1.1", true, "block", true, false, "region");
   public static final RTF2FOCompatibilityMode FOP_2 = new RTF2FOCompatibilityMode("fop-2", true, "block", false, false, "region");
   public static final RTF2FOCompatibilityMode FOP_0205 = new RTF2FOCompatibilityMode("fop-0.20.5", false, "inline", false, false, "in-table");
   public static final RTF2FOCompatibilityMode IBEX_3 = new RTF2FOCompatibilityMode("ibex-3", true, "block", true, true, "region");

   private static final RTF2FOCompatibilityMode[] MODES = {W3C, FOP_1_1, FOP_2, FOP_0205, IBEX_3};

   /** Nested block margins add up (not in FOP 0.20.5), so a frame's indents are taken off its paragraphs'. */
   public final boolean inheritBlockMargins;
   /** "inline": font sizes go on every inline and the block gets the largest (FOP 0.20.5); else "block". */
   public final String blockFontStrategy;
   /** Borders on region-body are drawn. */
   public final boolean supportPageBorder;
   /** font-stretch is implemented. */
   public final boolean supportFontStretching;
   /** "in-table": the footer's first table row fills the region (FOP 0.20.5); else "region". */
   public final String footerStrategy;

   private final String name;

   private RTF2FOCompatibilityMode(String name, boolean inheritBlockMargins, String blockFontStrategy, boolean supportPageBorder,
                                   boolean supportFontStretching, String footerStrategy)
   {
      this.name = name;
      this.inheritBlockMargins = inheritBlockMargins;
      this.blockFontStrategy = blockFontStrategy;
      this.supportPageBorder = supportPageBorder;
      this.supportFontStretching = supportFontStretching;
      this.footerStrategy = footerStrategy;
   }

   /** @return the mode of that name (any case), {@link #W3C} for an unknown name or null. */
   public static RTF2FOCompatibilityMode modeForName(String name)
   {
      for (RTF2FOCompatibilityMode m : MODES)
      {
         if (m.name.equalsIgnoreCase(name))
         {
            return m;
         }
      }
      return W3C;
   }

   /** @return all modes, for the preferences. */
   public static RTF2FOCompatibilityMode[] modes()
   {
      return MODES.clone();
   }

   public String getName()
   {
      return name;
   }

   public String toString()
   {
      return name;
   }
}
