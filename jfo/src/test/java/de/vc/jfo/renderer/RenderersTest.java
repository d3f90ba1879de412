/*
 * Renders a fixed XSL-FO string, or a model imported from RTF, with the FOP 2, plain, HTML, XSLT
 * and tree-viewer renderers. Output is checked by its leading bytes or by the text it contains.
 * One test changes the global configuration and a renderer from the shared factory, so the class
 * restores the defaults after all tests. Another test builds its own RendererFactory from a
 * Configuration to check renderer priorities.
 */
package de.vc.jfo.renderer;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.config.Configuration;
import de.vc.jfo.Document;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.JFOConfigTest;
import de.vc.jfo.rtf.RTFImporter;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class RenderersTest
{
   /**
    * One block in DejaVu Sans, the font the config-file test loads from disk for PDF/A.
    */
   static final String FO = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
      + "<fo:simple-page-master master-name='p'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
      + "<fo:block font-family='DejaVu Sans'>Hello FO</fo:block></fo:flow></fo:page-sequence></fo:root>";

   static Document document() throws Exception
   {
      // Imports a minimal RTF document so renderers that take a model can be checked for the text
      // Hello model.
      return new RTFImporter().importDocument(new ByteArrayInputStream("{\\rtf1 Hello model}".getBytes()), null);
   }

   /**
    * Sends a Document model to one render overload and an FO string, as UTF-8 bytes, to the other.
    */
   static String render(Renderer r, Object in, OutputFormat f) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (in instanceof Document)
         r.render((Document) in, out, f);
      else
         r.render(new ByteArrayInputStream(((String) in).getBytes(StandardCharsets.UTF_8)), out, f);
      // ISO-8859-1 maps each byte to one char, so binary output such as PDF or PCL keeps its
      // leading bytes for the startsWith checks.
      return out.toString("ISO-8859-1");
   }

   @AfterAll
   static void restore() throws Exception
   {
      JFOConfigTest.restoreDefaults();
   }

   @Test
   void fop2RendersFormats() throws Exception
   {
      FOP2Renderer r = new FOP2Renderer();
      assertTrue(render(r, document(), OutputFormat.TXT).contains("Hello model"));
      OutputFormat[] formats = {OutputFormat.PDF, OutputFormat.PS, OutputFormat.PCL, OutputFormat.SVG, OutputFormat.RTF};
      // Expected leading bytes, in the same order as formats; PCL output begins with an escape
      // character.
      String[] magic = {"%PDF", "%!PS", "\u001b", "<?xml", "{\\rtf"};
      for (int i = 0; i < formats.length; i++)
      {
         assertTrue(render(r, FO, formats[i]).startsWith(magic[i]), magic[i]);
      }
      // FOP's print renderer is reached; it finds no printer here
      assertTrue(assertThrows(Exception.class, () -> render(r, FO, OutputFormat.PRINT)).getMessage().contains("Unable to print"));
   }

   /** The config file's fonts make PDF/A possible; its factory is reused until the file changes. */
   @Test
   void fop2UsesRendererConfigFile() throws Exception
   {
      String fonts = "/usr/share/fonts/truetype/dejavu";
      // The test is skipped where the DejaVu font directory is missing.
      Assumptions.assumeTrue(new File(fonts).isDirectory());
      File dir = Files.createTempDirectory("fop").toFile();
      // fop.xconf is written next to jfo-config.xml, which names it by a relative path.
      Files.writeString(new File(dir, "fop.xconf").toPath(), "<fop version='1.0'><renderers>"
         + "<renderer mime='application/pdf'><fonts><directory>" + fonts
         + "</directory></fonts></renderer></renderers></fop>");
      File cfg = new File(dir, "jfo-config.xml");
      Files.writeString(cfg.toPath(), "<jfo-config><renderers><renderer class='de.vc.jfo.renderer.FOP2Renderer' config-file='fop.xconf'/></renderers></jfo-config>");
      assertTrue(JFOConfig.loadFrom(cfg.toURI().toURL()));
      // The renderer comes from the singleton factory just configured, so setConfigFile below
      // changes shared state that restore resets.
      Renderer r = RendererFactory.instance().getRenderer(OutputFormat.PDF_A_1B);
      String pdf = render(r, FO, OutputFormat.PDF_A_1B);
      // pdfaid:part is the PDF/A identification entry in the XMP metadata.
      assertTrue(pdf.contains("pdfaid:part"));
      Object factory = factory();
      render(r, FO, OutputFormat.PDF);
      // The config file is unchanged, so the FOP factory is reused. Clearing the config file then
      // makes the next render build a new factory.
      assertSame(factory, factory());
      r.setConfigFile(null);
      render(r, FO, OutputFormat.PDF);
      assertNotSame(factory, factory());
   }

   static Object factory() throws Exception
   {
      // Reads the private static field previousFactory by reflection; because the field is static,
      // get takes null.
      Field f = FOP2Renderer.class.getDeclaredField("previousFactory");
      f.setAccessible(true);
      return f.get(null);
   }

   @Test
   void plainAndHtml() throws Exception
   {
      assertTrue(render(new PlainRenderer(), document(), OutputFormat.XSL_FO).contains("Hello model"));
      String html = render(new SimpleHTMLRenderer(), FO, OutputFormat.HTML);
      // SimpleHTMLRenderer turns the block's font-family into an inline style on a div.
      assertTrue(html.startsWith("<html>") && html.contains("font-family:DejaVu Sans;\">Hello FO</div>"));
   }

   @Test
   void xsltStylesheetIncludesByRelativePath() throws Exception
   {
      File dir = Files.createTempDirectory("xsl").toFile();
      String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";
      // main.xsl includes inc.xsl by a relative href, which resolves against the stylesheet URL
      // passed to the renderer.
      Files.writeString(new File(dir, "inc.xsl").toPath(), xsl + "<xsl:template match='/'>included</xsl:template></xsl:stylesheet>");
      Files.writeString(new File(dir, "main.xsl").toPath(), xsl + "<xsl:include href='inc.xsl'/></xsl:stylesheet>");
      XSLTRenderer r = new XSLTRenderer(OutputFormat.TXT, new File(dir, "main.xsl").toURI().toURL());
      assertTrue(render(r, FO, OutputFormat.TXT).endsWith("included"));
   }

   @Test
   void treeViewerOpensWindow() throws Exception
   {
      Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
      new XMLTreeViewer().render(document(), OutputFormat.AWT);
      // Waits until events queued by render, including showing the frame, have run.
      EventQueue.invokeAndWait(() -> {});
      // Takes the most recently created frame to be the viewer's window.
      Frame f = Frame.getFrames()[Frame.getFrames().length - 1];
      assertTrue(f.isShowing() && f.getTitle().equals("XML tree viewer"));
      f.dispose();
   }

   @Test
   void highestPriorityAndUnavailableRenderers() throws Exception
   {
      RendererFactory rf = new RendererFactory();
      Configuration c = new Configuration("renderers");
      // Six class:priority entries, one of them a class that does not exist. They yield four
      // prototypes, three of which offer XSL_FO, and the one with priority 7 is chosen.
      for (String r : "PlainRenderer:2 PlainRenderer:7 PlainRenderer:4 FOP2Renderer:1 XSLTRenderer:9 NoSuch:9".split(" "))
      {
         Configuration e = new Configuration("renderer");
         e.set("class", "de.vc.jfo.renderer." + r.split(":")[0]);
         e.set("priority", r.split(":")[1]);
         c.addChild(e);
      }
      rf.configure(c);
      assertEquals(4, rf.getPrototypes().length);
      assertEquals(3, rf.getRenderers(OutputFormat.XSL_FO).length);
      assertEquals(7, rf.getRenderer(OutputFormat.XSL_FO).getPriority());
      // A composite renderer from the same factory picks by the same priority.
      CompositeRenderer cr = rf.newCompositeRenderer();
      assertEquals(7, cr.getRenderer(OutputFormat.XSL_FO).getPriority());
      assertTrue(render(cr, FO, OutputFormat.TXT).contains("Hello FO"));
      // HTML output is refused with IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> render(cr, FO, OutputFormat.HTML));
   }
}
