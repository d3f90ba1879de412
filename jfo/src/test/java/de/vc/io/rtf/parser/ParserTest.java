/*
 * Feeds small RTF strings through a scanner and a chain of token filters, then dispatches each
 * token to the current state's handler, a PropertyHandler and a DefinitionHandler, in that order.
 * The state's handler records each TEXT token together with the properties attached to it. The
 * tests can then check decoded text, per-run formatting, and the font, color and list tables
 * collected in the shared Definitions.
 */
package de.vc.io.rtf.parser;

import org.apache.commons.logging.impl.NoOpLog;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ParserTest
{
   /**
    * Filled by DefinitionHandler with font, color and list tables. JUnit creates a new test object
    * per method, so nothing carries over between tests.
    */
   private final Definitions defs = new Definitions();
   /**
    * texts and props grow in step, one entry each per TEXT token, so index i of both describes the
    * same run.
    */
   private final List<String> texts = new ArrayList<>();
   private final List<RTFProperties> props = new ArrayList<>();
   /**
    * Holds the last token read. After the loop it is the EOF token, whose state level shows
    * whether every group was closed.
    */
   private Token last;

   /** Runs the importer's pipeline and dispatch; the body handler records text and its properties. */
   private void parse(String rtf) throws IOException
   {
      TokenInput in = new Scanner(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)),
         new ParserState(null));
      in = new DestinationControlFilter(in, new NoOpLog());
      ((DestinationControlFilter) in).addFilteredControl("listtext");
      in = new RepeatedControlTokenFilter(in, new NoOpLog());
      ((RepeatedControlTokenFilter) in).addDefaultFilters();
      in = new CharResolvingTokenInput(in);
      ((ParserState) in.getState()).handler = t -> t.type == Token.TEXT && texts.add(t.text)
         && props.add(((ParserState) t.state).props);
      DefinitionHandler dh = new DefinitionHandler(defs, in);
      // With this off, the first test expects no text at all from its {\stylesheet ...} group.
      dh.setEnableStylesheetTable(false);
      PropertyHandler ph = new PropertyHandler(defs, in);
      // Swaps the meaning of \clpadl and \clpadt. propertyValues relies on this: 50 from \clpadl
      // ends up as top padding and 20 from \clpadt as left padding.
      ph.setFixLTPaddingBug(true);
      do
      {
         last = in.readToken();
         // After an IGNORABLE token (\*), the next token, which is the destination's control word,
         // is read and dispatched in its place.
         boolean ignorable = last.type == Token.IGNORABLE;
         if (ignorable)
         {
            last = in.readToken();
         }
         if (!(((ParserState) last.state).handler.handleToken(last) || ph.handleToken(last) || dh.handleToken(last))
            && ignorable)
         {
            new TokenInputUtilities(in).skipCurrentDestination();
         }
      }
      while (last.type != Token.EOF);
   }

   @Test
   void escapesUnicodeDestinationsTablesAndLevels() throws IOException
   {
      parse("{\\rtf1\\ansi\\ansicpg1252\\deff1{\\fonttbl{\\f0\\fcharset204{\\*\\panose 02}Cyr;}{\\f1 Arial;}}"
         + "{\\colortbl;\\red255\\green0\\blue0;}a\\'e4\\u8364?b\\~\\{\\emdash{\\b{\\i x}}{\\*\\listtext 1.}"
         + "{\\uc2\\u255 \\'00\\'01}{\\*\\unknown y}{\\stylesheet{\\s1 n;}}{\\f0\\cf1\\'e0}\\'7a\r\n}");
      assertEquals("a\u00e4\u20acb\u00a0{\u2014|x|\u00ff|\u0430|z", String.join("|", texts));
      // Run 1 is x inside both the \b and \i groups; run 4, z, comes after those groups have
      // closed, so it is not bold.
      assertTrue(props.get(1).text.isBold() && props.get(1).text.isItalic());
      assertFalse(props.get(4).text.isBold());
      // \deff1 makes Arial the default font. Run 3 uses font 0, whose name leaves out the panose
      // destination, and \cf1 selects color table entry 1, which is 255/0/0.
      assertEquals(List.of("Arial", "Cyr", Color.red), List.of(defs.getDefaultFont().name,
         props.get(3).text.getFontName(), props.get(3).text.getForegroundColor()));
      assertEquals(0, last.state.level);
   }

   @Test
   void propertyValues() throws IOException
   {
      parse("{\\rtf1{\\colortbl;\\red0\\green0\\blue255;}\\pard\\li720\\fi-360\\qc\\sl360\\slmult1\\brdrt\\brdrdb"
         + "\\brdrw15\\brsp40\\brdrcf1\\trowd\\trgaph108\\clpadl50\\clpadt20\\cellx2000\\intbl"
         + "\\fs20\\up6\\expndtw10\\ulwave x}");
      RTFProperties p = props.get(0);
      ParagraphProperties pp = p.getParagraph();
      assertEquals(List.of(360, 2, 1.5), List.of(pp.getLeftMargin(), pp.alignment, pp.getMultipleSpaceBetweenLinesFactor()));
      RTFBorderProperties b = pp.getBorder().top;
      assertEquals(List.of(4, 15, 40, Color.blue), List.of(b.type, b.width, b.space, b.color));
      TableCellProperties cell = p.tableRow.cellProps.get(0);
      // paddingRight takes the \trgaph108 value.
      assertEquals(List.of(20, 50, 108), List.of(cell.paddingLeft, cell.paddingTop, cell.paddingRight));
      // \intbl places the paragraph at table level 1.
      assertEquals(1, p.getTableContext().getTableLevel());
      assertEquals(10.0, p.text.getFontSize().getValue("pt"));
      assertEquals(List.of(3.0, 0.5f, 2), List.of(p.text.getVerticalOffset(), p.text.getCharSpacing(),
         p.text.getUnderline()));
   }

   @Test
   void listLabels() throws IOException
   {
      // List 7 numbers level 0 from 1 and level 1 with letters, and the level text combines both
      // levels as "1.a)". List 8 has a bullet at level 0 and a level starting at 4 in lower-case
      // Roman numerals.
      parse("{\\rtf1{\\*\\listtable{\\list{\\listlevel\\levelnfc0\\levelstartat1{\\leveltext\\'02\\'00.;}}"
         + "{\\listlevel\\levelnfc4{\\leveltext\\'04\\'00.\\'01);}}\\listid7}{\\list{\\listlevel\\levelnfc23"
         + "{\\leveltext\\'01\\u-3913 ?;}}{\\listlevel\\levelnfc2\\levelstartat4{\\leveltext\\'01\\'01;}}\\listid8}}"
         + "{\\*\\listoverridetable{\\listoverride\\listid7\\ls1}{\\listoverride\\listid8\\ls2}}}");
      ListOverride o = defs.listOverrideTable.getOverride(1);
      assertEquals("1.", o.increaseAndCreateText(0, true));
      assertEquals("1.a)", o.increaseAndCreateText(1, true));
      // Decrementing level 1 before the next increase makes it produce a) again.
      o.getList().getLevel(1).decreaseValue();
      assertEquals("1.a)", o.increaseAndCreateText(1, true));
      ListOverride bullets = defs.listOverrideTable.getOverride(2);
      assertTrue(bullets.getList().getLevel(0).isBullet());
      assertEquals("\uf0b7", bullets.increaseAndCreateText(0, false));
      assertEquals("iv", bullets.increaseAndCreateText(1, true));
      // The definition destinations produce no body text.
      assertTrue(texts.isEmpty());
   }
}
