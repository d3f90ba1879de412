package de.vc.jfo.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.rtf.RTFImporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class FOP0205RendererTest
{
   static final String FO = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
         + "<fo:simple-page-master master-name='p'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
         + "<fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
         + "<fo:block>Hello</fo:block></fo:flow></fo:page-sequence></fo:root>";

   /**
    * The module's jfo-config.xml registers the renderer, which renders FO to text and PDF; an import in its preferred
    * mode, as the Convert tab makes it, puts the font sizes on the inlines.
    */
   @Test
   void rendersTextThroughJarConfig() throws Exception
   {
      assertTrue(JFOConfig.loadFrom(getClass().getResource("/jfo-config.xml")));
      Renderer r = RendererFactory.instance().getRenderer(OutputFormat.TXT);
      assertEquals(FOP0205Renderer.class, r.getClass());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      r.render(new ByteArrayInputStream(FO.getBytes("UTF-8")), out, OutputFormat.TXT);
      assertTrue(out.toString("ISO-8859-1").contains("Hello"), out.toString("ISO-8859-1"));
      out.reset();
      // FOP's own configuration is loaded without a config-file: its version is the producer
      r.render(new ByteArrayInputStream(FO.getBytes("UTF-8")), out, OutputFormat.PDF);
      assertTrue(out.toString("ISO-8859-1").contains("FOP 0.20.5"));
      out.reset();
      RTFImporter importer = new RTFImporter();
      importer.getConfiguration().setCompatibilityMode(r.getPreferredRTF2FOCompatibilityMode());
      importer.importDocument(new ByteArrayInputStream("{\\rtf1\\ansi\\fs32 Big}".getBytes("UTF-8")), null).writeTo(out);
      assertTrue(out.toString("UTF-8").contains("<fo:inline font-size=\"16pt\">Big"), out.toString("UTF-8"));
   }
}
