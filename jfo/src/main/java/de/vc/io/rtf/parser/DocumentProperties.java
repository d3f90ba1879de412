package de.vc.io.rtf.parser;

/**
 * Document-wide settings, shared by all groups. Lengths are twips.
 */
public class DocumentProperties
{
   /** \widowctrl */
   public boolean widowOrphanControl;
   /** \deflang */
   public int defaultLanguage;
   /** Code page of the text: \ansicpg, or that of \ansi (1252), \mac, \pc, \pca. */
   public int codePage = 1252;
   /** \paperw, \paperh, \margl, \margr, \margt, \margb: the defaults of each \sectd. */
   int paperWidth = 12240, paperHeight = 15840, marginLeft = 1800, marginRight = 1800, marginTop = 1440,
      marginBottom = 1440;
}
