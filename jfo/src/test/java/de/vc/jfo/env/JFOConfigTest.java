/*
 * Exercises loading, saving and reloading of the global JFOConfig, and copying of font mappers and
 * rules. Configurations are written to temporary files and read with JFOConfig.loadFrom, which
 * leaves JFOConfig.instance() unchanged when loading fails. Other test classes call load and
 * restoreDefaults to change and then reset this shared state.
 */
package de.vc.jfo.env;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.renderer.RendererFactory;
import de.vc.jfo.tools.FontMapper;
import de.vc.jfo.tools.FontMappingRule;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class JFOConfigTest
{
   /** Loads the configuration given as text. */
   public static boolean load(String xml) throws Exception
   {
      File f = File.createTempFile("jfo", ".xml");
      f.deleteOnExit();
      Files.writeString(f.toPath(), xml);
      // Returns loadFrom's result, which is false for a file that is not a jfo-config, as
      // failedLoadKeepsConfiguration shows.
      return JFOConfig.loadFrom(f.toURI().toURL());
   }

   /** Installs the defaults again for later tests. */
   @AfterAll
   public static void restoreDefaults() throws Exception
   {
      assertTrue(load("<jfo-config/>"));
   }

   @Test
   void loadSaveLoadKeepsRenderersAndFontMappings() throws Exception
   {
      // The test loads, saves to a second file and loads that file again, so the assertions check
      // what survived the round trip.
      assertTrue(load("<jfo-config><renderers><renderer class='de.vc.jfo.renderer.PlainRenderer' priority='4'/>"
         + "<renderer class='de.vc.jfo.renderer.FOP2Renderer' config-file='fop.xconf'/></renderers>"
         + "<font-mapping default-font='serif'><font-entry input-font='Arial*' output-font='sans-serif'/></font-mapping>"
         + "<font-mapping for-renderer='fop' id='f'><font-entry input-font='Wingdings' output-font='ZapfDingbats'>"
         + "<transcoding offset='f000'>20,41</transcoding></font-entry></font-mapping></jfo-config>"));
      File saved = File.createTempFile("jfo", ".xml");
      saved.deleteOnExit();
      JFOConfig.instance().saveTo(saved);
      assertTrue(JFOConfig.loadFrom(saved.toURI().toURL()));

      JFOConfig c = JFOConfig.instance();
      RendererFactory rf = c.getDefaultRendererFactory();
      assertEquals(4, rf.getRenderer(OutputFormat.XSL_FO).getPriority());
      assertEquals("fop.xconf", rf.getRenderer(OutputFormat.PDF).getConfigFile());
      // Arial Black matches the Arial* wildcard. Times has no rule and falls back to default-font
      // serif.
      assertEquals("sans-serif", c.getFontMapperFor("w3c", true).mapFontName("Arial Black"));
      assertEquals("serif", c.getFontMapperFor("w3c", true).mapFontName("Times"));
      assertEquals("A ", c.getFontMapperFor("fop-2", true).transcodeText("Wingdings", "\uf001\uf000"));
   }

   @Test
   void failedLoadKeepsConfiguration() throws Exception
   {
      JFOConfig before = JFOConfig.instance();
      assertFalse(load("<fop/>"));
      assertSame(before, JFOConfig.instance());
   }

   @Test
   void clonedMapperHasItsOwnCacheAndObservers()
   {
      FontMapper m = new FontMapper();
      m.addMappingRule("Arial*", "Helvetica");
      FontMapper c = m.cloned();
      int[] notified = { 0 };
      c.addObserver((o, arg) -> notified[0]++);
      // Fills m's cache before the clone's rule changes, so a cache or rule shared with the clone
      // would make the next lookup return Courier.
      m.mapFontName("Arial");
      c.getMappingRule("Arial").setOutputFont("Courier");
      assertEquals("Helvetica", m.mapFontName("Arial"));
      m.setDefaultFont("serif");
      // The observer added to the clone is not notified of changes made to m.
      assertEquals(0, notified[0]);
   }

   @Test
   void clonedRuleHasItsOwnTranscoding() throws Exception
   {
      FontMappingRule r = new FontMappingRule("Symbol", "Symbol");
      r.setTranscoding('a', 'b');
      ((FontMappingRule) r.clone()).setTranscoding('c', 'd');
      // In the original, a still maps to b and c stays c.
      assertEquals("bc", r.transcodeChars("ac"));
   }
}
