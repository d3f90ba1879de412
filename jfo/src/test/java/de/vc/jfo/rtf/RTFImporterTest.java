/*
 * Imports small RTF documents with RTFImporter and checks the resulting XSL-FO through XPath
 * queries. Each test passes an RTF body to fo, which wraps it in HEAD and a closing brace, imports
 * it through load, writes the FO tree and reparses it as a DOM; x then queries that DOM. Some
 * tests also render the imported document with FOP2Renderer and inspect the output bytes. Two
 * tests change settings first: one the importer's configuration, the other a font mapper from the
 * shared JFOConfig.
 */
package de.vc.jfo.rtf;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.Document;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOConfig;
import de.vc.jfo.renderer.FOP2Renderer;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.tools.FontMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class RTFImporterTest
{
   /**
    * The outer RTF group is left open, and fo closes it with "}". Font 0 is Times New Roman and
    * font 1 is Arial. Colour 1 is red, used by \cf1 here and by \clcbpat1 in the table tests. The
    * paper is 11906 by 16838 twips, and the info title must not reach the output.
    */
   static final String HEAD = "{\\rtf1\\ansi{\\fonttbl{\\f0 Times New Roman;}{\\f1 Arial;}}"
      + "{\\colortbl;\\red255\\green0\\blue0;}{\\info{\\title Not shown}}\\paperw11906\\paperh16838 ";

   static Document load(RTFImporter importer, String rtf) throws IOException
   {
      // ISO-8859-1 maps each char to one byte, so the control words and any Latin-1 text reach the
      // importer unchanged.
      return importer.importDocument(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)), null);
   }

   /** The FO tree of the RTF body, without the fo: prefix. */
   static Node fo(RTFImporter importer, String body) throws Exception
   {
      // The FO is serialised and then reparsed, so the checks see exactly what writeTo emits.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      load(importer, HEAD + body + "}").writeTo(out);
      // The regex drops the fo: prefix from start and end tags, keeping "<" or "</" through $1.
      // Since DocumentBuilderFactory is not namespace-aware by default, plain paths such as
      // //block then match.
      String fo = out.toString(StandardCharsets.UTF_8).replaceAll("(</?)fo:", "$1");
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
         .parse(new ByteArrayInputStream(fo.getBytes(StandardCharsets.UTF_8)));
   }

   /**
    * XPath.evaluate without a result type returns the string value, and an empty string when
    * nothing matches, which several asserts use to check that something is absent.
    */
   static String x(Node n, String xpath) throws Exception
   {
      return XPathFactory.newInstance().newXPath().evaluate(xpath, n);
   }

   @Test
   void wordProcessorDocumentBecomesFOAndPDF() throws Exception
   {
      // \v text is hidden and \deleted text is dropped, while \revised text is kept. \page puts a
      // page break before "Boxed", and the two \brdrt styles (single and double) give two bordered
      // groups.
      String body = "{\\header\\pard\\qc\\f1 Header text\\par}{\\footer\\pard Footer text\\par}\\pard\\f1\\fs32 Heading\\par"
         + "\\pard\\plain\\qj Plain {\\b bold} {\\i italic}{\\v  hidden}{\\deleted  gone}{\\revised  new} {\\cf1 red}.\\par"
         + "\\pard Centred\\page\\pard\\li720\\brdrt\\brdrs Boxed\\par Two\\par\\pard\\li720\\brdrt\\brdrdb Other\\par"
         + "\\pard\\pvpg\\phpg\\posx2000\\posy3000\\absw3000 In frame\\par\\pard After\\par";
      Node d = fo(new RTFImporter(), body);
      // paperw11906 twips is about 21 cm.
      assertEquals("21cm", x(d, "//simple-page-master/@page-width"));
      assertEquals("Header text", x(d, "//static-content[@flow-name='xsl-region-before']"));
      assertEquals("Footer text", x(d, "//static-content[@flow-name='xsl-region-after']"));
      // \fs counts half-points, so 32 gives 16pt; \f1 is Arial in HEAD.
      assertEquals("16pt Arial", x(d, "concat(//block[.='Heading']/@font-size, ' ', //block[.='Heading']/@font-family)"));
      assertEquals("bold #ff0000", x(d, "concat(//inline[.='bold']/@font-weight, ' ', //inline[.='red']/@color)"));
      // Under the default policy the \v and \deleted words are missing and the \revised one is
      // present.
      assertEquals("justify Plain bold italic new red.", x(d, "concat(//block[inline='italic']/@text-align, ' ',"
         + " //block[inline='italic'])"));
      // paragraphs with the same borders share a frame, which takes their indent
      assertEquals("Boxed 2 1", x(d, "concat(//block[@break-before='page'], ' ', count(//flow/block[@border-top-style="
         + "'solid']/block), ' ', count(//flow/block[@border-top-style='double']/block))"));
      assertEquals("1.27cm", x(d, "//flow/block[@border-top-style='double']/@margin-left"));
      assertEquals("", x(d, "//block[@border-top-style='double']/block/@margin-left"));
      assertEquals("In frame", x(d, "//block-container[@position='absolute']"));
      assertEquals("", x(d, "//*[contains(., 'Not shown')]"));

      ByteArrayOutputStream pdf = new ByteArrayOutputStream();
      // A fresh importer is used for the render, since the first Document was already written out.
      // "/Count 2" expects two pages, from the single \page.
      new FOP2Renderer().render(load(new RTFImporter(), HEAD + body + "}"), pdf, OutputFormat.PDF);
      assertTrue(pdf.toString(StandardCharsets.ISO_8859_1).contains("/Count 2"));
   }

   /** Text boxes as Word writes them (with \\shprslt) and in a field result; a picture shape keeps its \\shprslt. */
   @Test
   void shapeTextBecomesPositionedFrame() throws Exception
   {
      // The first shape's \shprslt copy of "Boxed" is dropped in favour of \shptxt, while the
      // picture shape (pib) keeps its \shprslt text "Picture" in the flow. The second text box
      // sits inside a SHAPE field result.
      Node d = fo(new RTFImporter(), "\\margl1000\\margt1440\\pard Anchor {\\shp{\\*\\shpinst\\shpleft2000\\shptop3000"
         + "\\shpright5000\\shpbottom4000\\shpbxpage\\shpbypage{\\sp{\\sn posrelh}{\\sv 0}}{\\shptxt\\pard\\qc Boxed\\par}}"
         + "{\\shprslt\\pard Boxed\\par}}text\\par{\\field{\\*\\fldinst SHAPE }{\\fldrslt{\\shp{\\*\\shpinst\\shpright1000"
         + "{\\shptxt In field\\par}}}}}After\\par\\pard{\\shp{\\*\\shpinst{\\sp{\\sn pib}{\\sv x}}}{\\shprslt Picture}}\\par");
      // Each flow block holds the text around its shape, and the frames follow in document order.
      assertEquals("Anchor text|After|Picture|Boxed|In field", x(d, "concat(//flow/block[1], '|', //flow/block[2], '|',"
         + " //flow/block[3], '|', //block-container[@position='absolute'][1], '|', //block-container[2])"));
      // left to the margin (posrelh 0), top to the page
      assertEquals("3.5278cm 2.7517cm 5.2917cm 1.7639cm", x(d, "concat(//block-container/@left, ' ', //block-container/@top,"
         + " ' ', //block-container/@width, ' ', //block-container/@height)"));
   }

   @Test
   void framesCentredOrAtBottomTakeTheirHeight() throws Exception
   {
      // The 13958 twips come from paperh16838 in HEAD minus both 1440 margins. The tops of 5979
      // and 11958 twips convert at 1440 per inch to 10.5463cm and 21.0926cm.
      Node d = fo(new RTFImporter(), "\\margt1440\\margb1440\\pard\\pvmrg\\posyc\\absh2000\\absw3000 C\\par"
         + "\\pard\\pvmrg\\posyb\\absh2000\\absw3000 B\\par\\pard After\\par");
      // body height 13958 twips: centred at (13958 - 2000) / 2, at the bottom at 13958 - 2000
      assertEquals("10.5463cm 21.0926cm", x(d, "concat((//block-container)[1]/@top, ' ', (//block-container)[2]/@top)"));
   }

   @Test
   void sectionBecomesPageMasterAndKeepsHeader() throws Exception
   {
      // The second \sectd starts a new page master: pgwsxn16838 twips gives 29.7cm. Without
      // \pgnrestart that sequence has no initial-page-number, yet it still shows the first
      // section's header.
      Node d = fo(new RTFImporter(), "\\sectd\\cols2\\pgnrestart\\pgnstarts5{\\header\\pard Head\\par}"
         + "\\pard One\\par\\sect\\sectd\\pgwsxn16838 Two\\par");
      assertEquals("2", x(d, "//simple-page-master[1]/region-body/@column-count"));
      assertEquals("5", x(d, "//page-sequence[1]/@initial-page-number"));
      assertEquals("29.7cm", x(d, "//simple-page-master[2]/@page-width"));
      assertEquals("", x(d, "//page-sequence[2]/@initial-page-number"));
      assertEquals("Head", x(d, "//page-sequence[2]/static-content"));
   }

   @Test
   void headerGrowsWithItsContentAndEmptyFooterIsLeftOut() throws Exception
   {
      // The header holds two 24pt lines (fs48), and the footer holds only an empty paragraph.
      Node d = fo(new RTFImporter(), "\\margt1440\\headery720{\\header\\pard\\fs48 One\\par Two\\par}"
         + "{\\footer\\pard\\par}\\pard Text\\par");
      double extent = Double.parseDouble(x(d, "//region-before/@extent").replace("cm", ""));
      // The extent is compared in cm with 55.2pt converted at 72pt per inch, to within 0.01.
      assertEquals(55.2 / 72 * 2.54, extent, 0.01);
      assertEquals(x(d, "//region-before/@extent"), x(d, "//region-body/@margin-top"));
      // The empty footer yields no xsl-region-after static content.
      assertEquals("0", x(d, "count(//static-content[@flow-name='xsl-region-after'])"));
   }

   @Test
   void trackedChangesAreMarkedUp() throws Exception
   {
      RTFImporter markup = new RTFImporter();
      // With the markup policy, deleted text stays and is struck through, and revised text is
      // underlined, instead of being dropped or kept as in the first test.
      markup.getConfiguration().setTrackChangesPolicy(RTF2FOConfig.TRACK_CHANGES_MARKUP);
      Node d = fo(markup, "\\pard a{\\deleted  gone}{\\revised  new}\\par");
      assertEquals("line-through underline", x(d, "concat(//inline[.=' gone']/@text-decoration, ' ',"
         + " //inline[.=' new']/@text-decoration)"));
   }

   /** Text without \\f has the \\deff font, so that font's mapping rule sets its line height. */
   @Test
   void defaultFontRuleSetsLineHeight() throws Exception
   {
      RTFImporter importer = new RTFImporter();
      // The mapper comes from the JFOConfig singleton, so the added rule is shared state; the
      // finally block removes it so later tests are not affected.
      FontMapper m = JFOConfig.instance().getFontMapperFor(importer.getConfiguration().getCompatibilityMode().getName(), true);
      m.addMappingRule("Times*", "serif").setLineHeightCorrection(50);
      try
      {
         // \plain falls back to the \deff0 font, so "Two" gets the same Times rule and line height
         // as "One".
         Node d = fo(importer, "\\deff0\\pard One\\par\\pard\\plain Two\\par");
         assertEquals("6.9pt 6.9pt", x(d, "concat(//block[.='One']/@line-height, ' ', //block[.='Two']/@line-height)"));
      }
      finally
      {
         m.removeMappingRule("Times*");
      }
   }

   @Test
   void notRtfFails()
   {
      // "Hello" has no RTF header, so importDocument throws an IOException with this message.
      assertEquals("This is not a RTF stream.",
         assertThrows(IOException.class, () -> load(new RTFImporter(), "Hello")).getMessage());
   }
}
