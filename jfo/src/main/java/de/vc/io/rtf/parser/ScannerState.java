package de.vc.io.rtf.parser;

/**
 * A group of the RTF stream as the scanner sees it.
 */
public class ScannerState
{
   /** Group depth: 0 outside the outermost group. */
   public int level;
}
