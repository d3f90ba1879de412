package de.vc.jfo.env;

/**
 * Tells the RTF import what the target formatter supports. One constant per target; a renderer
 * names its mode through {@link #modeForName(String)}.
 */
public final class RTF2FOCompatibilityMode
{
   /** Plain XSL 1.1 as the W3C specifies it. */
   public static final RTF2FOCompatibilityMode W3C = new RTF2FOCompatibilityMode("w3c", true, "block", false, true, "region");
   public static final RTF2FOCompatibilityMode FOP_1_1 = new RTF2FOCompatibilityMode("fop-1.1", true, "block", true, false, "region");
   public static final RTF2FOCompatibilityMode FOP_2 = new RTF2FOCompatibilityMode("fop-2", true, "block", false, false, "region");
   public static final RTF2FOCompatibilityMode FOP_0205 = new RTF2FOCompatibilityMode("fop-0.20.5", false, "inline", false, false, "in-table");
   public static final RTF2FOCompatibilityMode IBEX_3 = new RTF2FOCompatibilityMode("ibex-3", true, "block", true, true, "region");

   private static final RTF2FOCompatibilityMode[] MODES = {W3C, FOP_1_1, FOP_2, FOP_0205, IBEX_3};

   /** Nested block margins add up (start-indent inherits), so a frame's indents are taken off its paragraphs'; FOP 0.20.5 does not add them. */
   public final boolean inheritBlockMargins;
   /** "inline": font sizes go on every inline and a block grows to its largest inline font, as FOP 0.20.5 takes the line height from the block only; "block" otherwise. */
   public final String blockFontStrategy;
   /** Borders on region-body: XSL forbids them (W3C) and FOP 2 rejects them, FOP 1.1 and Ibex draw them, FOP 0.20.5 ignores them. */
   public final boolean supportPageBorder;
   /** font-stretch: the FOP versions do not implement it. */
   public final boolean supportFontStretching;
   /** "in-table": the footer's first table row is stretched to the region extent (FOP 0.20.5 has no display-align on regions); "region" otherwise. */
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

   /**
    * @return the mode named <code>name</code> (ignoring case), {@link #W3C} for an unknown name or null.
    */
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

   /**
    * @return all modes, for choosing one in the preferences.
    */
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
