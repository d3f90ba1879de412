package de.vc.jfo.renderer;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.commons.logging.Log;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.Options;
import org.apache.fop.image.FopImageFactory;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

/** A renderer that works with FOP 0.20.5 through its <code>Driver</code>. */
public class FOP0205Renderer extends Renderer
{
   /** the formats the Driver renders to a stream, and its renderer type for each */
   private static final OutputFormat[] FORMATS = { OutputFormat.PDF, OutputFormat.PS, OutputFormat.PCL, OutputFormat.SVG, OutputFormat.TXT, OutputFormat.MIF, OutputFormat.XML_TREE_FOP };
   private static final int[] TYPES = { Driver.RENDER_PDF, Driver.RENDER_PS, Driver.RENDER_PCL, Driver.RENDER_SVG, Driver.RENDER_TXT, Driver.RENDER_MIF, Driver.RENDER_XML };

   /** FOP's log when JFO logging is off */
   private static Logger defaultLogger = new ConsoleLogger(ConsoleLogger.LEVEL_WARN);
   private static RTF2FOCompatibilityMode compMode = RTF2FOCompatibilityMode.modeForName("fop-0.20.5");
   private boolean resetImageCache;
   /** "" is no config-file name, so the first render loads FOP's configuration */
   private String loadedConfig = "";

   public static void setDefaultLogger(Logger log)
   {
      defaultLogger = log;
   }

   public static Logger getDefaultLogger()
   {
      return defaultLogger;
   }

   /** Drops the images FOP keeps for all documents, so changed image files are read again. */
   public static synchronized void resetImageCache()
   {
      FopImageFactory.resetCache();
   }

   public String getDisplayName()
   {
      return "FOP 0.20.5 by Apache Group";
   }

   public OutputFormat[] getSupportedOutputFormats()
   {
      return FORMATS.clone();
   }

   public RTF2FOCompatibilityMode getPreferredRTF2FOCompatibilityMode()
   {
      return compMode;
   }

   public void configure(Configuration config) throws ConfigurationException
   {
      super.configure(config);
      resetImageCache = config.getBoolean(XML_ATTR_RESET_IMAGE_CACHE, false);
   }

   protected void doRender(InputStream in, OutputStream out, OutputFormat outputFormat) throws Exception
   {
      int index = Arrays.asList(FORMATS).indexOf(outputFormat);
      if (index < 0)
      {
         logUnsupportedFormat(outputFormat);
         throw new IllegalArgumentException("Unsupported output format " + outputFormat.getDisplayName());
      }
      Logger log = logger();
      Driver driver = new Driver(new InputSource(in), out);
      // FOP 0.20.5 keeps its messages and configuration in static fields, so renders run one at a time
      synchronized (FOP0205Renderer.class)
      {
         MessageHandler.setScreenLogger(log);
         driver.setLogger(log);
         driver.setRenderer(TYPES[index]);
         driver.run();
      }
   }

   protected void beforeRendering() throws Exception
   {
      super.beforeRendering();
      if (resetImageCache)
      {
         resetImageCache();
      }
      String newConfig = getConfigFile();
      // the user configuration is loaded again only when the file name changes
      if (Objects.equals(newConfig, loadedConfig))
      {
         return;
      }
      loadedConfig = newConfig;
      URL userconfig = resolveConfig();
      try
      {
         synchronized (FOP0205Renderer.class)
         {
            MessageHandler.setScreenLogger(logger());
            if (userconfig == null)
            {
               // FOP's own defaults (producer, stream compression) come only with Options
               new Options();
               return;
            }
            String f = userconfig.toExternalForm();
            JFOConfig.instance().getLogger().info("Loading FOP userconfig from " + f);
            new Options(new InputSource(f));
         }
      }
      catch (Exception e)
      {
         JFOConfig.instance().getLogger().warn("Loading FOP userconfig failed!", e);
      }
   }

   /** @return the default log, or one calling the JFO log's method of the same name (fatalError: fatal) */
   private Logger logger()
   {
      if (!isUseJFOLogging())
      {
         return defaultLogger;
      }
      Log log = JFOConfig.instance().getLogger();
      return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class }, (proxy, m, args) ->
      {
         if (m.getDeclaringClass() != Logger.class)
         {
            return m.getName().equals("equals") ? proxy == args[0] : m.invoke(log, args);
         }
         if (m.getName().equals("getChildLogger"))
         {
            return proxy;
         }
         Class<?>[] types = m.getParameterTypes();
         if (types.length > 0)
         {
            types[0] = Object.class;
         }
         return Log.class.getMethod(m.getName().replace("fatalError", "fatal").replace("FatalError", "Fatal"), types).invoke(log, args);
      });
   }
}
