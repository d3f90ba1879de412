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
   private final Definitions defs = new Definitions();
   private final List<String> texts = new ArrayList<>();
   private final List<RTFProperties> props = new ArrayList<>();
   private final List<String> events = new ArrayList<>();
   private Token last;

   /** Runs the importer's pipeline and dispatch; the body handler records text and its properties. */
   private String parse(String rtf) throws IOException
   {
      TokenInput in = new Scanner(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)),
         new ParserState(null));
      in = new DestinationControlFilter(in, new NoOpLog());
      ((DestinationControlFilter) in).addFilteredControl("listtext");
      in = new RepeatedControlTokenFilter(in, new NoOpLog());
      ((RepeatedControlTokenFilter) in).addDefaultFilters();
      in = new CharResolvingTokenInput(in);
      ((ParserState) in.getState()).handler = t ->
      {
         if (t.type != Token.TEXT)
         {
            return false;
         }
         texts.add(t.text);
         props.add(((ParserState) t.state).props);
         return true;
      };
      DefinitionHandler dh = new DefinitionHandler(defs, in);
      dh.setEnableStylesheetTable(false);
      PropertyHandler ph = new PropertyHandler(defs, in);
      ph.setFixLTPaddingBug(true);
      Token t;
      do
      {
         t = in.readToken();
         if (t.type == Token.IGNORABLE)
         {
            t = in.readToken();
            if (!dispatch(t, ph, dh))
            {
               new TokenInputUtilities(in).skipCurrentDestination();
            }
         }
         else
         {
            dispatch(t, ph, dh);
         }
      }
      while (t.type != Token.EOF);
      return String.join("|", texts);
   }

   private boolean dispatch(Token t, PropertyHandler ph, DefinitionHandler dh) throws IOException
   {
      last = t;
      return ((ParserState) t.state).handler.handleToken(t) || ph.handleToken(t) || dh.handleToken(t);
   }

   @Test
   void escapesUnicodeAndDestinations() throws IOException
   {
      assertEquals("a\u00e4\u20acb\u00a0{\u2014|x|\u00ff|z", parse("{\\rtf1\\ansi\\ansicpg1252 a\\'e4\\u8364?b\\~"
         + "\\{\\emdash{\\b x}{\\*\\listtext 1.}{\\uc2\\u255 \\'00\\'01}{\\*\\unknown y}{\\stylesheet{\\s1 n;}}"
         + "\\'7a\r\n}"));
      assertTrue(props.get(1).text.isBold());
      assertFalse(props.get(3).text.isBold());
      assertEquals(0, last.state.level);
   }

   @Test
   void fontsColoursAndCodePages() throws IOException
   {
      parse("{\\rtf1\\deff1{\\fonttbl{\\f0\\fcharset204{\\*\\panose 02}Cyr;}{\\f1 Arial;}}"
         + "{\\colortbl;\\red255\\green0\\blue0;}\\f0\\cf1\\'e0}");
      assertEquals("\u0430", texts.get(0));
      assertEquals("Cyr", props.get(0).text.getFontName());
      assertEquals(Color.red, props.get(0).text.getForegroundColor());
      assertEquals("Arial", defs.getDefaultFont().name);
   }

   @Test
   void propertyValues() throws IOException
   {
      parse("{\\rtf1{\\colortbl;\\red0\\green0\\blue255;}\\paperw11906\\margl1000\\sectd\\headery300\\cols2\\colsx500"
         + "\\pgbrdrt\\brdrs\\brsp24\\pard\\li720\\fi-360\\qc\\sl360\\slmult1\\widctlpar\\brdrt\\brdrdb\\brdrw15"
         + "\\brsp40\\brdrcf1\\posxc\\posy200\\phpg\\absh-400\\trowd\\trgaph108\\clpadl50\\clpadt20\\cellx2000"
         + "\\clbrdrb\\brdrthtnlg\\cellx4000\\intbl\\fs20\\up6\\expndtw10\\ulwave x}");
      RTFProperties p = props.get(0);
      ParagraphProperties pp = p.getParagraph();
      assertEquals(360, pp.getLeftMargin());
      assertEquals(2, pp.alignment);
      assertEquals(1.5, pp.getMultipleSpaceBetweenLinesFactor());
      assertEquals(1, pp.widowOrphanControl);
      RTFBorderProperties b = pp.getBorder().top;
      assertEquals(List.of(4, 15, 40, Color.blue), List.of(b.type, b.width, b.space, b.color));
      assertNull(pp.getBorder().left);
      PositionProperties pos = pp.getPosition();
      assertEquals(List.of(1, 0, 200, 1, 400), List.of(pos.posXpolicy, pos.posYpolicy, pos.posY,
         pos.posXreference, pos.getAbsHeight()));
      SectionProperties s = p.section;
      assertEquals(List.of(11906, 1000, 2, 500), List.of(s.pageWidth, s.pageMarginLeft, s.getColumns(),
         s.getAverageColumnSpacing()));
      assertEquals(480, s.borderTop.space);
      assertEquals(220, s.topBorderSpace(400));
      TableRowProperties row = p.tableRow;
      assertEquals(List.of(20, 50, 108), List.of(row.cellProps.get(0).paddingLeft,
         row.cellProps.get(0).paddingTop, row.cellProps.get(0).paddingRight));
      assertEquals(23, row.getLastCellProperties().borderBottom.type);
      assertEquals(4000, row.getLastCellProperties().rightBoundary);
      assertEquals(1, p.getTableContext().getTableLevel());
      assertEquals(10.0, p.text.getFontSize().getValue("pt"));
      assertEquals(List.of(3.0, 0.5f, 2), List.of(p.text.getVerticalOffset(), p.text.getCharSpacing(),
         p.text.getUnderline()));
   }

   @Test
   void listLabels() throws IOException
   {
      parse("{\\rtf1{\\*\\listtable{\\list{\\listlevel\\levelnfc0\\levelstartat1{\\leveltext\\'02\\'00.;}"
         + "{\\levelnumbers\\'01;}\\fi-360\\b}{\\listlevel\\levelnfc4{\\leveltext\\'04\\'00.\\'01);}}\\listid7}"
         + "{\\list{\\listlevel\\levelnfc23{\\leveltext\\'01\\u-3913 ?;}}{\\listlevel\\levelnfc2\\levelstartat4"
         + "{\\leveltext\\'01\\'01;}}\\listid8}}{\\*\\listoverridetable{\\listoverride\\listid7\\ls1}"
         + "{\\listoverride\\listid8\\ls2}}}");
      ListOverride o = defs.listOverrideTable.getOverride(1);
      assertEquals("1.", o.increaseAndCreateText(0, true));
      assertEquals("1.a)", o.increaseAndCreateText(1, true));
      assertEquals("1.b)", o.increaseAndCreateText(1, true));
      assertEquals("2.", o.increaseAndCreateText(0, true));
      assertEquals("2.a)", o.increaseAndCreateText(1, true));
      o.getList().getLevel(1).decreaseValue();
      assertEquals("2.a)", o.increaseAndCreateText(1, true));
      ListLevel l0 = o.getList().getLevel(0);
      assertEquals(-360, l0.properties.getParagraph().hangingIndent);
      assertTrue(l0.properties.text.isBold());
      assertEquals(0, l0.properties.getParagraph().leftIndent);
      ListOverride bullets = defs.listOverrideTable.getOverride(2);
      assertTrue(bullets.getList().getLevel(0).isBullet());
      assertEquals("\uf0b7", bullets.increaseAndCreateText(0, false));
      assertEquals("iv", bullets.increaseAndCreateText(1, true));
      assertTrue(texts.isEmpty());
   }

   @Test
   void statesInheritHandlerAndReportClosing() throws IOException
   {
      parse("{\\rtf1\\b{\\i{\\ul x}}y}");
      assertTrue(props.get(0).text.isBold() && props.get(0).text.isItalic());
      assertFalse(props.get(1).text.isItalic());
      texts.clear();
      PropertyHandler ph = new PropertyHandler(defs, null);
      ParserState root = new ParserState(null);
      TokenInput in = new CharResolvingTokenInput(new Scanner(new ByteArrayInputStream(
         "{a{\\b b}c}".getBytes(StandardCharsets.ISO_8859_1)), root));
      root.handler = t -> t.type == Token.TEXT && texts.add(t.text);
      for (Token t = in.readToken(); t.type != Token.EOF; t = in.readToken())
      {
         ParserState s = (ParserState) t.state;
         if (t.type == Token.GROUP_START && s.level == 2)
         {
            s.handler = x -> x.type == Token.TEXT && texts.add("inner " + x.text);
            s.setStateLeavedListener((state, id) -> events.add(id + ":" + state.props.text.isBold()), 5);
         }
         if (t.type == Token.GROUP_END)
         {
            events.add("}" + s.level);
         }
         if (!s.handler.handleToken(t))
         {
            ph.handleToken(t);
         }
      }
      assertEquals(List.of("a", "inner b", "c"), texts);
      assertEquals(List.of("5:true", "}1", "}0"), events);
   }
}
