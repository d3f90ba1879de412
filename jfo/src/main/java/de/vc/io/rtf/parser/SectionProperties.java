package de.vc.io.rtf.parser;

/**
 * Section formatting, reset by \sectd to the document's page setup. Lengths are twips.
 */
public class SectionProperties extends PropertySet
{
   public int pageWidth, pageHeight, pageMarginLeft, pageMarginRight, pageMarginTop, pageMarginBottom;
   /** \headery, \footery: distance of header and footer from the page edge. */
   public int headerOffset = 720, footerOffset = 720;
   /** First page number with \pgnrestart (\pgnstarts, default 1), null to continue numbering. */
   public Integer restartPageNumber;
   /** Page borders (\pgbrdrt ...), null when not set; their space is in twips. */
   public RTFBorderProperties borderTop, borderBottom, borderLeft, borderRight;
   int columns = 1, columnSpacing = 720, columnSpacingSum, columnSpacingCount, pageNumberStart = 1;
   /** \pgbrdropt; bit 32: page borders are measured from the text, else from the page edge. */
   int pageBorderOptions;

   SectionProperties(DocumentProperties d)
   {
      pageWidth = d.paperWidth;
      pageHeight = d.paperHeight;
      pageMarginLeft = d.marginLeft;
      pageMarginRight = d.marginRight;
      pageMarginTop = d.marginTop;
      pageMarginBottom = d.marginBottom;
   }

   public int getContentWidth()
   {
      return pageWidth - pageMarginLeft - pageMarginRight;
   }

   public int getContentHeight()
   {
      return pageHeight - pageMarginTop - pageMarginBottom;
   }

   /** \cols */
   public int getColumns()
   {
      return columns;
   }

   /** The average of the \colsr spaces if given, else \colsx (default 720). */
   public int getAverageColumnSpacing()
   {
      return columnSpacingCount > 0 ? columnSpacingSum / columnSpacingCount : columnSpacing;
   }

   /** Space between the top page border and the body text, at most the header height. */
   public int topBorderSpace(int headerHeight)
   {
      return Math.min(headerHeight, space(borderTop, headerOffset + headerHeight));
   }

   /** Space between the bottom page border and the body text, at most the footer height. */
   public int bottomBorderSpace(int footerHeight)
   {
      return Math.min(footerHeight, space(borderBottom, footerOffset + footerHeight));
   }

   public int leftBorderSpace()
   {
      return space(borderLeft, pageMarginLeft);
   }

   public int rightBorderSpace()
   {
      return space(borderRight, pageMarginRight);
   }

   /** Distance from the border to the text that starts margin twips from the page edge. */
   private int space(RTFBorderProperties b, int margin)
   {
      return (pageBorderOptions & 32) != 0 ? b.space : Math.max(0, margin - b.space);
   }
}
