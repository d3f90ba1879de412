package de.vc.jfo.env;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.renderer.RendererFactory;
import de.vc.jfo.tools.FontMapper;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class JFOConfigTest
{
   /** Installs the defaults again for later tests. */
   @AfterAll
   public static void restoreDefaults() throws Exception
   {
      File f = File.createTempFile("jfo", ".xml");
      Files.writeString(f.toPath(), "<jfo-config/>");
      assertTrue(JFOConfig.loadFrom(f.toURI().toURL()));
   }

   @Test
   void loadSaveLoadKeepsEverything() throws Exception
   {
      File dir = Files.createTempDirectory("h4").toFile();
      File cfg = new File(dir, "jfo-config.xml");
      Files.writeString(cfg.toPath(), "<jfo-config><renderers><renderer class='de.vc.jfo.renderer.PlainRenderer' priority='4'/>"
         + "<renderer class='de.vc.jfo.renderer.FOP2Renderer' config-file='fop.xconf'/></renderers>"
         + "<font-mapping default-font='serif'><font-entry input-font='Arial*' output-font='sans-serif'/></font-mapping>"
         + "<font-mapping for-renderer='fop' id='f'><font-entry input-font='Wingdings' output-font='ZapfDingbats'>"
         + "<transcoding offset='f000'>20,41</transcoding></font-entry></font-mapping>"
         + "<rtf2fo compatibility-mode='fop-2' track-changes-policy='markup' track-changes-deleted-color='#00ff00' force-symbol-bullet='true'/></jfo-config>");
      assertTrue(JFOConfig.loadFrom(cfg.toURI().toURL()));
      File saved = new File(dir, "saved.xml");
      JFOConfig.instance().saveTo(saved);
      assertEquals(saved.toURI().toURL(), JFOConfig.instance().getUrl());
      assertTrue(JFOConfig.loadFrom(saved.toURI().toURL()));

      JFOConfig c = JFOConfig.instance();
      RendererFactory rf = c.getDefaultRendererFactory();
      assertEquals(4, rf.getRenderer(OutputFormat.XSL_FO).getPriority());
      assertEquals("fop.xconf", rf.getRenderer(OutputFormat.PDF).getConfigFile());
      assertNull(rf.getRenderer(OutputFormat.HTML));

      RTF2FOConfig r = c.getRTF2FOConfig().copy();
      assertSame(RTF2FOCompatibilityMode.FOP_2, r.getCompatibilityMode());
      assertEquals(RTF2FOConfig.TRACK_CHANGES_MARKUP, r.getTrackChangesPolicy());
      assertEquals(Color.green, r.getTrackChangesDeletedColor());
      assertTrue(r.isForceSymbolBullet() && r.isEnableLanguageSupport());

      assertEquals(2, c.listFontMappers().length);
      FontMapper global = c.getDefaultFontMapper(), fop = c.getFontMapperByID("f");
      assertSame(fop, c.getFontMapperFor("fop-2", true));
      assertSame(global, c.getFontMapperFor("w3c", true));
      assertNull(c.getFontMapperFor("fop-2", false));
      assertEquals("sans-serif", global.mapFontName("Arial Black"));
      assertEquals("serif", global.mapFontName("Times"));
      assertEquals("A ", fop.transcodeText("Wingdings", "\uf001\uf000"));
   }

   @Test
   void failedLoadKeepsConfiguration() throws Exception
   {
      JFOConfig before = JFOConfig.instance();
      File f = File.createTempFile("jfo", ".xml");
      Files.writeString(f.toPath(), "<fop/>");
      assertFalse(JFOConfig.loadFrom(f.toURI().toURL()));
      assertFalse(JFOConfig.loadFrom(new File(f.getPath() + "-missing").toURI().toURL()));
      assertSame(before, JFOConfig.instance());
      assertSame(RTF2FOCompatibilityMode.W3C, RTF2FOCompatibilityMode.modeForName("unknown"));
      assertFalse(Environment.instance().isLicensed());
   }
}
