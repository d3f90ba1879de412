package de.vc.io.rtf.parser;

/**
 * The formatting state of a group; the document properties are shared by all groups.
 */
public class RTFProperties extends PropertySet
{
   public TextProperties text = new TextProperties();
   public DocumentProperties document = new DocumentProperties();
   public SectionProperties section = new SectionProperties(document);
   /** The current table row definition (\trowd ... \cellx). */
   public TableRowProperties tableRow = new TableRowProperties();
   ParagraphProperties paragraph = new ParagraphProperties();
   TableContext tableContext = TableContext.NONE;
   /** &#92;uc: characters to skip after &#92;u. */
   int unicodeSkip = 1;

   /** The live paragraph properties of this group. */
   public ParagraphProperties getParagraph()
   {
      return paragraph;
   }

   /** Never null. */
   public TableContext getTableContext()
   {
      return tableContext;
   }

   /** A deep copy; only the document properties stay shared. */
   public RTFProperties copy()
   {
      RTFProperties p = dup();
      p.text = text.copy();
      p.section = section.dup();
      p.tableRow = tableRow.copy();
      p.paragraph = paragraph.copy();
      return p;
   }
}
