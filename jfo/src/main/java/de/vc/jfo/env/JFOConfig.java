package de.vc.jfo.env;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.config.XMLConfigToolkit;
import de.vc.jfo.renderer.RendererFactory;
import de.vc.jfo.tools.FontMapper;
import de.vc.jfo.tools.ImageTranscoder;
import de.vc.jfo.tools.NativeCmdImageTranscode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** The configuration of jfo-config.xml: renderers, font mappers, RTF2FO settings, image transcoders. */
public class JFOConfig
{
   private static final String XML_NODE_ROOT = "jfo-config";
   private static final String XML_NODE_RENDERERS = "renderers";
   private static final String XML_NODE_FONT_MAPPING = "font-mapping";
   private static final String XML_NODE_TRANSCODER = "image-transcoder";

   private static JFOConfig instance;

   private URL url;
   private final RendererFactory rendererFactory = new RendererFactory();
   private RTF2FOConfig rtf2foConfig = new RTF2FOConfig();
   private final List<FontMapper> fontMappers = new ArrayList<>();
   private Configuration[] transcoders = new Configuration[0];

   private JFOConfig()
   {
   }

   /** @return the loaded configuration, or the defaults when none has been loaded. */
   public static synchronized JFOConfig instance()
   {
      if (instance == null)
      {
         // set before the renderers are created, as their constructors ask for the instance
         instance = new JFOConfig();
         instance.fontMappers.add(new FontMapper());
         instance.rendererFactory.registerDefaultRenderers();
      }
      return instance;
   }

   /**
    * Loads the configuration at <code>url</code> as {@link #instance()}.
    * @return false (logged) if it could not be read; the previous configuration stays.
    */
   public static boolean loadFrom(URL url) throws MalformedURLException
   {
      JFOConfig c = new JFOConfig();
      Configuration renderers;
      try
      {
         Configuration root;
         try (InputStream is = url.openStream())
         {
            root = new XMLConfigToolkit().read(is);
         }
         if (!root.getName().equals(XML_NODE_ROOT))
         {
            throw new ConfigurationException("Expecting configuration " + XML_NODE_ROOT);
         }
         for (Configuration f : root.getChildren(XML_NODE_FONT_MAPPING))
         {
            c.fontMappers.add(new FontMapper(f));
         }
         c.getDefaultFontMapper(); // creates the global mapper if there is none
         Configuration[] e = root.getChildren(RTF2FOConfig.XML_NODE);
         if (e.length > 0)
         {
            c.rtf2foConfig.configure(e[0]);
         }
         c.transcoders = root.getChildren(XML_NODE_TRANSCODER);
         e = root.getChildren(XML_NODE_RENDERERS);
         renderers = e.length > 0 ? e[0] : null;
      }
      catch (Exception e)
      {
         c.getLogger().error("Could not load configuration " + url, e);
         return false;
      }
      c.url = url;
      synchronized (JFOConfig.class)
      {
         instance = c;
      }
      try
      {
         if (renderers == null)
         {
            c.rendererFactory.registerDefaultRenderers();
         }
         else
         {
            c.rendererFactory.configure(renderers);
         }
      }
      catch (Exception e)
      {
         c.getLogger().error("Invalid renderers in " + url, e);
      }
      return true;
   }

   /** Writes the whole configuration to <code>file</code>; {@link #getUrl()} then is that file. */
   public void saveTo(File file) throws Exception
   {
      Configuration root = new Configuration(XML_NODE_ROOT);
      root.addChild(rendererFactory.getFactoryConfiguration());
      for (FontMapper m : listFontMappers())
      {
         root.addChild(m.buildConfiguration());
      }
      root.addChild(rtf2foConfig.buildConfiguration());
      for (Configuration t : transcoders)
      {
         root.addChild(t);
      }
      try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file)))
      {
         new XMLConfigToolkit().write(root, os);
      }
      url = file.toURI().toURL();
   }

   /** @return the URL of the loaded or saved configuration file, null for the defaults. */
   public URL getUrl()
   {
      return url;
   }

   public Log getLogger()
   {
      return LogFactory.getLog("de.vc.jfo");
   }

   public Log getLoggerForComponent(Class<?> component)
   {
      return LogFactory.getLog(component);
   }

   public RendererFactory getDefaultRendererFactory()
   {
      return rendererFactory;
   }

   /** @return a transcoder of the first image-transcoder whose input lists the format, or null */
   public ImageTranscoder getImageTranscoder(String format)
   {
      for (Configuration t : transcoders)
      {
         String[] in = t.getString("input", "").split(" ");
         if (Arrays.asList(in).contains(format))
         {
            return new NativeCmdImageTranscode(in, t.getString("output", "png"), t.getString("command"));
         }
      }
      return null;
   }

   public RTF2FOConfig getRTF2FOConfig()
   {
      return rtf2foConfig;
   }

   public synchronized FontMapper[] listFontMappers()
   {
      return fontMappers.toArray(new FontMapper[fontMappers.size()]);
   }

   public synchronized void registerFontMapper(FontMapper m)
   {
      if (!fontMappers.contains(m))
      {
         fontMappers.add(m);
      }
   }

   public synchronized void unregisterFontMapper(FontMapper m)
   {
      fontMappers.remove(m);
   }

   /** @return the global font mapper (created if there is none). */
   public synchronized FontMapper getDefaultFontMapper()
   {
      FontMapper m = getFontMapperFor(null, false);
      if (m == null)
      {
         m = new FontMapper();
         fontMappers.add(m);
      }
      return m;
   }

   /** @return the font mapper with the id <code>id</code> or null. */
   public synchronized FontMapper getFontMapperByID(String id)
   {
      for (FontMapper m : fontMappers)
      {
         if (m.hasID() && m.getID().equals(id))
         {
            return m;
         }
      }
      return null;
   }

   /**
    * @param renderer compatibility mode name; null or "" for the global mapper
    * @param bestMatch false: only a mapper for exactly this renderer; true: the best
    *        {@link FontMapper#matches(String) match}, maybe the global one
    * @return the font mapper or null
    */
   public synchronized FontMapper getFontMapperFor(String renderer, boolean bestMatch)
   {
      FontMapper best = null;
      int bestMatchLength = bestMatch ? -1 : Integer.MAX_VALUE - 1;
      for (FontMapper m : fontMappers)
      {
         int match = m.matches(renderer);
         if (match > bestMatchLength)
         {
            best = m;
            bestMatchLength = match;
         }
      }
      return best;
   }
}
