/*
 * Applies RTF control words to the formatting of the group that delivered them. handleToken takes
 * only control words. It reads the group's RTFProperties from the token's ParserState and tries
 * the character, paragraph, frame, section, table and border words in that order; the first method
 * that knows the word ends the search, and the result tells the caller whether the word was
 * consumed. Three fields carry state between tokens: the border that \brdr* words change, whether
 * it is a page border, and the spare frame position. A side word such as \brdrt, \clbrdrl or
 * \pgbrdrt must come before its style, width and colour words, and the cell words must come before
 * the \cellx that stores the cell.
 */
package de.vc.io.rtf.parser;

import java.util.Arrays;
import java.util.List;

import static de.vc.io.rtf.parser.TextProperties.*;

/**
 * Applies the formatting words to the properties of the token's group.
 */
public class PropertyHandler implements TokenHandler
{
   /** The border style words; the index is RTFBorderProperties.type. */
   private static final List<String> STYLES = Arrays.asList(null, "brdrs", "brdrth", "brdrsh", "brdrdb",
      "brdrdot", "brdrdash", "brdrhair", "brdrdashsm", "brdrdashd", "brdrdashdd", "brdrtriple", "brdrwavy",
      "brdrwavydb", "brdrdashdotstr", "brdremboss", "brdrengrave", "brdrthtnsg", "brdrtnthsg", "brdrtnthtnsg",
      "brdrthtnmg", "brdrtnthmg", "brdrtnthtnmg", "brdrthtnlg", "brdrtnthlg", "brdrtnthtnlg", "brdroutset",
      "brdrinset");
   /**
    * Font and colour numbers are resolved through these definitions.
    */
   private final Definitions definitions;
   /**
    * False by default, so \clpadt and \clpadl are taken as written.
    */
   private boolean fixLTPaddingBug;
   /** The border the \brdr* words change: the one named by the last side word. */
   private RTFBorderProperties border = new RTFBorderProperties();
   /** Whether that border is a page border (its \brsp is in points). */
   private boolean pageBorder;
   /** The position a paragraph gets with its first frame word. */
   private PositionProperties spare = new PositionProperties();

   public PropertyHandler(Definitions definitions, TokenInput input)
   {
      this.definitions = definitions;
   }

   /** Word writes the top cell padding as \clpadl and the left one as \clpadt: the fix swaps them back. */
   public void setFixLTPaddingBug(boolean fix)
   {
      fixLTPaddingBug = fix;
   }

   public boolean handleToken(Token t)
   {
      // Text, symbols and group tokens return false and are left to other handlers.
      if (t.type != Token.CONTROL_WORD)
      {
         return false;
      }
      RTFProperties p = ((ParserState) t.state).props;
      int v = t.param;
      // A word is on when it has no parameter or a non-zero one: \b and \b1 give true, \b0 gives
      // false.
      boolean on = !t.hasParam || v != 0;
      // Short-circuit order decides ownership: a word is only offered to the later methods when
      // the earlier ones return false.
      return character(t.control, v, on, p) || paragraph(t.control, v, on, p) || frame(t.control, v, p)
         || section(t.control, v, p) || table(t.control, v, p) || border(t.control, v, p);
   }

   private boolean character(String word, int v, boolean on, RTFProperties p)
   {
      TextProperties tp = p.text;
      switch (word)
      {
         case "plain" ->
         {
            // \plain replaces all character formatting and keeps only the document's default
            // language and default font.
            p.text = new TextProperties();
            p.text.set(LANGUAGE, p.document.defaultLanguage);
            p.text.set(FONT, definitions.fonts.get(definitions.defaultFont));
         }
         case "f" -> tp.set(FONT, definitions.fonts.get(v));
         case "fs" -> tp.set(SIZE, v);
         case "b" -> tp.set(BOLD, on);
         case "i" -> tp.set(ITALIC, on);
         case "strike", "striked" -> tp.set(STRIKE, on);
         case "v" -> tp.set(HIDDEN, on);
         case "ul" -> tp.set(UNDERLINE, on ? 1 : 0);
         case "ulnone" -> tp.set(UNDERLINE, 0);
         case "super" -> tp.set(VALIGN, 4);
         case "sub" -> tp.set(VALIGN, 5);
         case "nosupersub" -> tp.set(VALIGN, 0);
         case "up" -> tp.set(OFFSET, v / 2.0);
         case "dn" -> tp.set(OFFSET, -v / 2.0);
         // \expnd counts quarter-points and \expndtw twips, so \expnd8 and \expndtw40 both store
         // 2.0.
         case "expnd" -> tp.set(SPACING, v / 4.0);
         case "expndtw" -> tp.set(SPACING, v / 20.0);
         case "charscalex" -> tp.set(SCALE, v);
         case "cf" -> tp.set(FOREGROUND, definitions.getColor(v));
         case "cb", "highlight" -> tp.set(BACKGROUND, definitions.getColor(v));
         case "chcbpat" -> tp.set(SHADING, definitions.getColor(v));
         case "lang" -> tp.set(LANGUAGE, v);
         // A REVISION of 2 marks deleted text, which DocumentHandler leaves out under the final
         // track-changes policy.
         case "revised" -> tp.set(REVISION, on ? 1 : 0);
         case "deleted" -> tp.set(REVISION, on ? 2 : 0);
         default ->
         {
            // other underline kinds (uld, uldb, ulwave ...); ulc is the underline colour
            if (!word.startsWith("ul") || word.equals("ulc"))
            {
               return false;
            }
            tp.set(UNDERLINE, on ? 2 : 0);
         }
      }
      return true;
   }

   private boolean paragraph(String word, int v, boolean on, RTFProperties p)
   {
      ParagraphProperties pp = p.paragraph;
      switch (word)
      {
         case "pard" ->
         {
            // The position and border are part of the paragraph properties, so \pard drops them
            // too.
            p.paragraph = new ParagraphProperties();
            p.tableContext = TableContext.NONE;
         }
         case "li", "lin" -> pp.leftIndent = v;
         case "ri", "rin" -> pp.rightIndent = v;
         case "fi" -> pp.hangingIndent = v;
         case "sb" -> pp.spaceBefore = v;
         case "sa" -> pp.spaceAfter = v;
         case "sl" -> pp.spaceBetweenLines = v;
         // Only \slmult1 makes the line spacing a multiple; \slmult0 or any other value clears it.
         case "slmult" -> pp.spaceBetweenLinesIsMultiple = v == 1;
         case "ql" -> pp.alignment = 0;
         case "qr" -> pp.alignment = 1;
         case "qc" -> pp.alignment = 2;
         case "qj", "qd" -> pp.alignment = 3;
         case "pagebb" -> pp.pageBreakBefore = on;
         case "widctlpar" -> pp.widowOrphanControl = 1;
         case "nowidctlpar" -> pp.widowOrphanControl = 2;
         case "keep" -> pp.keepTogether = on;
         case "keepn" -> pp.keepWithNext = on;
         // \shading is in hundredths of a percent: \shading2500 gives 0.25.
         case "shading" -> pp.shading = v / 10000.0;
         case "cfpat" -> pp.shadingForeground = definitions.getColor(v);
         case "cbpat" -> pp.shadingBackground = definitions.getColor(v);
         case "ls" -> pp.ls = v;
         case "ilvl" -> pp.listLevel = v;
         // \intbl keeps the current nesting level but makes it at least 1; \itap sets it as given,
         // so \itap0 leaves the table.
         case "intbl" -> p.tableContext = new TableContext(Math.max(1, p.tableContext.getTableLevel()));
         case "itap" -> p.tableContext = new TableContext(v);
         default ->
         {
            return false;
         }
      }
      return true;
   }

   private boolean frame(String word, int v, RTFProperties p)
   {
      // Words go into the paragraph's own position, or into the spare one while the paragraph has
      // none.
      PositionProperties pos = p.paragraph.position != null ? p.paragraph.position : spare;
      switch (word)
      {
         case "posx", "posnegx" ->
         {
            pos.posXpolicy = 0;
            pos.posX = v;
         }
         case "posxc" -> pos.posXpolicy = 1;
         case "posxl" -> pos.posXpolicy = 2;
         case "posxr" -> pos.posXpolicy = 3;
         case "posxi" -> pos.posXpolicy = 4;
         case "posxo" -> pos.posXpolicy = 5;
         case "posy", "posnegy" ->
         {
            pos.posYpolicy = 0;
            pos.posY = v;
         }
         case "posyc" -> pos.posYpolicy = 1;
         case "posyt" -> pos.posYpolicy = 2;
         case "posyb" -> pos.posYpolicy = 3;
         case "posyil" -> pos.posYpolicy = 4;
         case "posyin" -> pos.posYpolicy = 5;
         case "posyout" -> pos.posYpolicy = 6;
         case "phmrg" -> pos.posXreference = 0;
         case "phpg" -> pos.posXreference = 1;
         case "phcol" -> pos.posXreference = 2;
         case "pvmrg" -> pos.posYreference = 0;
         case "pvpg" -> pos.posYreference = 1;
         case "pvpara" -> pos.posYreference = 2;
         // \absw0 or a negative width means no width. For \absh only the magnitude is kept, so
         // \absh-720 and \absh720 both store 720.
         case "absw" -> pos.absWidth = v > 0 ? v : null;
         case "absh" -> pos.absHeight = v != 0 ? Math.abs(v) : null;
         default ->
         {
            return false;
         }
      }
      // The spare is attached only after a frame word matched, so other words never give a
      // paragraph a position. A new spare follows so that the next paragraph does not share this
      // object.
      if (pos == spare)
      {
         p.paragraph.position = spare;
         spare = new PositionProperties();
      }
      return true;
   }

   private boolean section(String word, int v, RTFProperties p)
   {
      SectionProperties s = p.section;
      DocumentProperties d = p.document;
      switch (word)
      {
         // The new section takes the page size and margins last stored in the document properties.
         case "sectd" -> p.section = new SectionProperties(d);
         case "pgwsxn" -> s.pageWidth = v;
         case "pghsxn" -> s.pageHeight = v;
         case "marglsxn" -> s.pageMarginLeft = v;
         case "margrsxn" -> s.pageMarginRight = v;
         case "margtsxn" -> s.pageMarginTop = v;
         case "margbsxn" -> s.pageMarginBottom = v;
         // These words set both the current section and the document's defaults, so a later \sectd
         // brings the values back.
         case "paperw" -> s.pageWidth = d.paperWidth = v;
         case "paperh" -> s.pageHeight = d.paperHeight = v;
         case "margl" -> s.pageMarginLeft = d.marginLeft = v;
         case "margr" -> s.pageMarginRight = d.marginRight = v;
         case "margt" -> s.pageMarginTop = d.marginTop = v;
         case "margb" -> s.pageMarginBottom = d.marginBottom = v;
         case "headery" -> s.headerOffset = v;
         case "footery" -> s.footerOffset = v;
         // \cols0 or a negative count is stored as one column.
         case "cols" -> s.columns = Math.max(1, v);
         case "colsx" -> s.columnSpacing = v;
         case "colsr" ->
         {
            // Each \colsr adds to a sum and a count: \colsr720 then \colsr360 give a sum of 1080
            // and a count of 2.
            s.columnSpacingSum += v;
            s.columnSpacingCount++;
         }
         // A restart is null while numbering continues. \pgnstarts5 then \pgnrestart gives 5 here,
         // and \pgnrestart then \pgnstarts5 gives 5 through the next case.
         case "pgnrestart" -> s.restartPageNumber = s.pageNumberStart;
         case "pgncont" -> s.restartPageNumber = null;
         case "pgnstarts" ->
         {
            s.pageNumberStart = v;
            s.restartPageNumber = s.restartPageNumber != null ? Integer.valueOf(v) : null;
         }
         case "pgbrdropt" -> s.pageBorderOptions = v;
         // Page borders start their target with pageBorder set, so their \brsp is taken as points.
         case "pgbrdrt" -> s.borderTop = border(true);
         case "pgbrdrb" -> s.borderBottom = border(true);
         case "pgbrdrl" -> s.borderLeft = border(true);
         case "pgbrdrr" -> s.borderRight = border(true);
         case "widowctrl" -> d.widowOrphanControl = true;
         case "deflang" ->
         {
            d.defaultLanguage = v;
            p.text.set(LANGUAGE, v);
         }
         case "ansicpg" -> d.codePage = v;
         case "ansi" -> d.codePage = 1252;
         case "mac" -> d.codePage = 10000;
         case "pc" -> d.codePage = 437;
         case "pca" -> d.codePage = 850;
         default ->
         {
            return false;
         }
      }
      return true;
   }

   private boolean table(String word, int v, RTFProperties p)
   {
      TableRowProperties r = p.tableRow;
      // The cell being described collects the cell words until \cellx stores it.
      TableCellProperties c = r.cell;
      switch (word)
      {
         case "trowd" -> p.tableRow = new TableRowProperties();
         case "trgaph" -> r.gapH = v;
         case "trleft" -> r.left = v;
         case "trrh" -> r.height = v;
         case "trbrdrt" -> r.borderTop = border(false);
         case "trbrdrb" -> r.borderBottom = border(false);
         case "trbrdrl" -> r.borderLeft = border(false);
         case "trbrdrr" -> r.borderRight = border(false);
         case "trbrdrh" -> r.borderHorizontal = border(false);
         case "trbrdrv" -> r.borderVertical = border(false);
         case "trpaddt" -> r.paddingTop = v;
         case "trpaddl" -> r.paddingLeft = v;
         case "trpaddb" -> r.paddingBottom = v;
         case "trpaddr" -> r.paddingRight = v;
         case "clbrdrt" -> c.borderTop = border(false);
         case "clbrdrb" -> c.borderBottom = border(false);
         case "clbrdrl" -> c.borderLeft = border(false);
         case "clbrdrr" -> c.borderRight = border(false);
         case "clcbpat" -> c.background = definitions.getColor(v);
         case "clcfpat" -> c.foreground = definitions.getColor(v);
         case "clshdng" -> c.shading = v / 10000.0;
         case "clpadt", "clpadl" ->
         {
            // With the fix off, \clpadt sets the top padding. With it on the two are swapped, so
            // \clpadt (true != true is false) sets the left padding.
            if (word.equals("clpadt") != fixLTPaddingBug)
            {
               c.paddingTop = v;
            }
            else
            {
               c.paddingLeft = v;
            }
         }
         case "clpadb" -> c.paddingBottom = v;
         case "clpadr" -> c.paddingRight = v;
         case "clvertalt" -> c.verticalAlign = 0;
         case "clvertalc" -> c.verticalAlign = 1;
         case "clvertalb" -> c.verticalAlign = 2;
         case "clmrg" -> c.merged = true;
         case "clvmgf" -> c.verticalMergeFirst = true;
         case "clvmrg" -> c.verticalMerged = true;
         case "cellx" ->
         {
            c.rightBoundary = v;
            // A negative padding counts as unset: the cell's value wins, then the row's. Top and
            // bottom then default to 0, left and right to \trgaph, so cell -1, row -1 and
            // \trgaph108 give 108.
            c.paddingTop = padding(c.paddingTop, r.paddingTop, 0);
            c.paddingBottom = padding(c.paddingBottom, r.paddingBottom, 0);
            c.paddingLeft = padding(c.paddingLeft, r.paddingLeft, r.gapH);
            c.paddingRight = padding(c.paddingRight, r.paddingRight, r.gapH);
            r.cellProps.add(c);
            // The stored cell keeps its object; later cell words go to a new one for the next
            // \cellx.
            r.cell = new TableCellProperties();
         }
         default ->
         {
            return false;
         }
      }
      return true;
   }

   private static int padding(int cell, int row, int def)
   {
      // Returns the first non-negative of the cell and row values, else def.
      return cell >= 0 ? cell : row >= 0 ? row : def;
   }

   private boolean border(String word, int v, RTFProperties p)
   {
      switch (word)
      {
         case "brdrt", "brdrb", "brdrl", "brdrr", "box" ->
         {
            // Each side word replaces only its side and keeps the sides set earlier in the
            // paragraph.
            ParagraphBorder pb = p.paragraph.border != null ? p.paragraph.border : new ParagraphBorder();
            RTFBorderProperties b = border(false);
            // \box ends in 'x' and sets all four sides to one object, so the \brdr* words after it
            // change all four alike.
            switch (word.charAt(word.length() - 1))
            {
               case 't' -> pb.top = b;
               case 'b' -> pb.bottom = b;
               case 'l' -> pb.left = b;
               case 'r' -> pb.right = b;
               default -> pb.top = pb.bottom = pb.left = pb.right = b;
            }
            p.paragraph.border = pb;
         }
         // These start a fresh target that is stored nowhere, so their style words leave the
         // stored sides unchanged.
         case "brdrbtw", "brdrbar" -> border(false);
         case "brdrw" -> border.width = v;
         // Page-border spacing is in points and is turned into twips: \brsp4 gives 80.
         case "brsp" -> border.space = pageBorder ? v * 20 : v;
         case "brdrcf" -> border.color = definitions.getColor(v);
         case "brdrnone", "brdrnil" -> border.type = 0;
         default ->
         {
            // The list index is the type. Index 0 is null and matches no word, so \brdrs gives 1.
            int type = STYLES.indexOf(word);
            if (type < 0)
            {
               return false;
            }
            border.type = type;
         }
      }
      return true;
   }

   /** Starts a new border as the target of the following \brdr* words. */
   private RTFBorderProperties border(boolean page)
   {
      // The flag follows the border last started and decides how its \brsp is read.
      pageBorder = page;
      return border = new RTFBorderProperties();
   }
}
