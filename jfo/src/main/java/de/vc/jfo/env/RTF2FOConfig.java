/*
 * Holds the options of the RTF to FO import, with the field initialisers as defaults. configure
 * reads the options from a configuration element, and buildConfiguration writes them back under
 * the same attribute names. The track-changes policy is kept as an index into POLICIES, which ties
 * the int constants to their XML words. Getters serve the import and setters serve the
 * preferences, while copy gives each import its own instance to change.
 */
package de.vc.jfo.env;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.util.ValueFactory;

import java.awt.Color;

/** Settings of the RTF to FO import, kept in the <code>rtf2fo</code> element of jfo-config.xml. */
public class RTF2FOConfig implements Cloneable
{
   /** Tracked changes: show the final text (deleted text left out). */
   public static final int TRACK_CHANGES_FINAL = 0;
   /** Tracked changes: show deleted and revised text in their colours. */
   public static final int TRACK_CHANGES_MARKUP = 1;

   /**
    * Element name, package-visible so JFOConfig can look up this element among the root's
    * children.
    */
   static final String XML_NODE = "rtf2fo";
   /**
    * Indexed by the TRACK_CHANGES constants: index 0 is "final" and 1 is "markup".
    * buildConfiguration therefore needs trackChangesPolicy to be 0 or 1.
    */
   private static final String[] POLICIES = {"final", "markup"};

   /**
    * W3C until configure or a setter replaces it. configure goes through modeForName, which yields
    * W3C for an unknown name.
    */
   private RTF2FOCompatibilityMode compatibilityMode = RTF2FOCompatibilityMode.W3C;
   /**
    * Null until configured or set. configure keeps the current value when the attribute is
    * missing.
    */
   private String defaultImageDir;
   /**
    * An index into POLICIES. It starts at FINAL, so deleted text is left out unless markup is
    * chosen.
    */
   private int trackChangesPolicy = TRACK_CHANGES_FINAL;
   /**
    * Defaults used when the configuration has no colour attribute: red for deleted text and blue
    * for revised text.
    */
   private Color trackChangesDeletedColor = Color.red;
   private Color trackChangesRevisedColor = Color.blue;
   /**
    * On by default. The remaining booleans default to true if initialised so, else to Java's
    * false.
    */
   private boolean fixWordCellPaddingBug = true;
   private boolean adjustHeaderHeight = true;
   private boolean adjustFooterHeight = true;
   /**
    * Off by default, as are footerOverflowVisible and forceSymbolBullet.
    */
   private boolean headerOverflowVisible;
   private boolean footerOverflowVisible;
   private boolean enableLanguageSupport = true;
   private boolean forceSymbolBullet;

   /** @return a copy to be changed for one import. */
   public RTF2FOConfig copy()
   {
      try
      {
         // Object.clone copies each field. All fields are primitives or immutable objects (String,
         // Color, mode constants with final fields), so assigning a field on the copy leaves this
         // instance unchanged.
         return (RTF2FOConfig) clone();
      }
      catch (CloneNotSupportedException e)
      {
         // Cannot occur because the class implements Cloneable; it is wrapped so that callers need
         // not catch a checked exception.
         throw new IllegalStateException(e);
      }
   }

   /** @return the compatibility mode, never null. */
   public RTF2FOCompatibilityMode getCompatibilityMode()
   {
      return compatibilityMode;
   }

   /** @return the directory for the pictures of an import or null. */
   public String getDefaultImageDir()
   {
      return defaultImageDir;
   }

   /** @return {@link #TRACK_CHANGES_FINAL} or {@link #TRACK_CHANGES_MARKUP}. */
   public int getTrackChangesPolicy()
   {
      return trackChangesPolicy;
   }

   public Color getTrackChangesDeletedColor()
   {
      return trackChangesDeletedColor;
   }

   public Color getTrackChangesRevisedColor()
   {
      return trackChangesRevisedColor;
   }

   /** @return true to mend Word's swapped left/top cell paddings. */
   public boolean isFixWordCellPaddingBug()
   {
      return fixWordCellPaddingBug;
   }

   public boolean isAdjustHeaderHeight()
   {
      return adjustHeaderHeight;
   }

   public boolean isAdjustFooterHeight()
   {
      return adjustFooterHeight;
   }

   public boolean isHeaderOverflowVisible()
   {
      return headerOverflowVisible;
   }

   public boolean isFooterOverflowVisible()
   {
      return footerOverflowVisible;
   }

   /** @return true to write the RTF languages as FO language attributes. */
   public boolean isEnableLanguageSupport()
   {
      return enableLanguageSupport;
   }

   /** @return true to render list bullets in the Symbol font. */
   public boolean isForceSymbolBullet()
   {
      return forceSymbolBullet;
   }

   // Setters for the preferences cards (de.vc.jfo.gui.config).

   public void setCompatibilityMode(RTF2FOCompatibilityMode compatibilityMode)
   {
      this.compatibilityMode = compatibilityMode;
   }

   public void setDefaultImageDir(String defaultImageDir)
   {
      this.defaultImageDir = defaultImageDir;
   }

   public void setTrackChangesPolicy(int trackChangesPolicy)
   {
      this.trackChangesPolicy = trackChangesPolicy;
   }

   public void setTrackChangesDeletedColor(Color trackChangesDeletedColor)
   {
      this.trackChangesDeletedColor = trackChangesDeletedColor;
   }

   public void setTrackChangesRevisedColor(Color trackChangesRevisedColor)
   {
      this.trackChangesRevisedColor = trackChangesRevisedColor;
   }

   public void setFixWordCellPaddingBug(boolean fixWordCellPaddingBug)
   {
      this.fixWordCellPaddingBug = fixWordCellPaddingBug;
   }

   public void setAdjustHeaderHeight(boolean adjustHeaderHeight)
   {
      this.adjustHeaderHeight = adjustHeaderHeight;
   }

   public void setAdjustFooterHeight(boolean adjustFooterHeight)
   {
      this.adjustFooterHeight = adjustFooterHeight;
   }

   public void setHeaderOverflowVisible(boolean headerOverflowVisible)
   {
      this.headerOverflowVisible = headerOverflowVisible;
   }

   public void setFooterOverflowVisible(boolean footerOverflowVisible)
   {
      this.footerOverflowVisible = footerOverflowVisible;
   }

   public void setEnableLanguageSupport(boolean enableLanguageSupport)
   {
      this.enableLanguageSupport = enableLanguageSupport;
   }

   public void setForceSymbolBullet(boolean forceSymbolBullet)
   {
      this.forceSymbolBullet = forceSymbolBullet;
   }

   /** Reads the <code>rtf2fo</code> element; missing attributes keep their values. */
   void configure(Configuration c) throws ConfigurationException
   {
      // The current mode's name is the default, so a missing attribute keeps the mode. Case is
      // ignored, so "FOP-2" selects FOP_2, while an unknown name such as "fop-3" selects W3C.
      compatibilityMode = RTF2FOCompatibilityMode.modeForName(c.getString("compatibility-mode", compatibilityMode.getName()));
      defaultImageDir = c.getString("default-image-dir", defaultImageDir);
      // The word for the current policy is the default, so a missing attribute keeps the policy.
      String policy = c.getString("track-changes-policy", POLICIES[trackChangesPolicy]);
      // Only "markup", in any case, selects MARKUP. Any other word, including "final" or a
      // misspelling, selects FINAL.
      trackChangesPolicy = POLICIES[TRACK_CHANGES_MARKUP].equalsIgnoreCase(policy) ? TRACK_CHANGES_MARKUP : TRACK_CHANGES_FINAL;
      // Uses the color helper, so a missing attribute keeps the current colour and unparsable text
      // stops configure with an exception. Fields read before that point are already changed by
      // then.
      trackChangesDeletedColor = color(c, "track-changes-deleted-color", trackChangesDeletedColor);
      trackChangesRevisedColor = color(c, "track-changes-revised-color", trackChangesRevisedColor);
      // Each boolean falls back to its current value when the attribute is missing.
      fixWordCellPaddingBug = c.getBoolean("fix-word-cell-padding-bug", fixWordCellPaddingBug);
      adjustHeaderHeight = c.getBoolean("adjust-header-height", adjustHeaderHeight);
      adjustFooterHeight = c.getBoolean("adjust-footer-height", adjustFooterHeight);
      headerOverflowVisible = c.getBoolean("header-overflow-visible", headerOverflowVisible);
      footerOverflowVisible = c.getBoolean("footer-overflow-visible", footerOverflowVisible);
      enableLanguageSupport = c.getBoolean("enable-language-support", enableLanguageSupport);
      forceSymbolBullet = c.getBoolean("force-symbol-bullet", forceSymbolBullet);
   }

   /**
    * Writes every setting as a string attribute under the names that configure reads. Booleans are
    * written as "true" or "false", and colours go through ValueFactory.
    */
   Configuration buildConfiguration()
   {
      Configuration c = new Configuration(XML_NODE);
      // Mode names are distinct among the modes that modeForName searches, so reading this name
      // back selects the same mode.
      c.set("compatibility-mode", compatibilityMode.getName());
      c.set("default-image-dir", defaultImageDir);
      // The index lookup turns MARKUP into "markup" and FINAL into "final", the words that
      // configure maps back.
      c.set("track-changes-policy", POLICIES[trackChangesPolicy]);
      c.set("track-changes-deleted-color", ValueFactory.instance().createStringForced(trackChangesDeletedColor));
      c.set("track-changes-revised-color", ValueFactory.instance().createStringForced(trackChangesRevisedColor));
      c.set("fix-word-cell-padding-bug", String.valueOf(fixWordCellPaddingBug));
      c.set("adjust-header-height", String.valueOf(adjustHeaderHeight));
      c.set("adjust-footer-height", String.valueOf(adjustFooterHeight));
      c.set("header-overflow-visible", String.valueOf(headerOverflowVisible));
      c.set("footer-overflow-visible", String.valueOf(footerOverflowVisible));
      c.set("enable-language-support", String.valueOf(enableLanguageSupport));
      c.set("force-symbol-bullet", String.valueOf(forceSymbolBullet));
      return c;
   }

   /**
    * Returns def when the attribute is absent. Otherwise the trimmed text must be a number that
    * Color.decode accepts, such as "#FF0000" or "0xFF0000" for red. Anything else raises a
    * ConfigurationException naming the key and the text.
    */
   private static Color color(Configuration c, String key, Color def) throws ConfigurationException
   {
      String s = c.getString(key);
      try
      {
         return s == null ? def : Color.decode(s.trim());
      }
      catch (NumberFormatException e)
      {
         throw new ConfigurationException("Invalid colour " + key + "=\"" + s + "\"");
      }
   }
}
