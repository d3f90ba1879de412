package de.vc.jfo.renderer;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.jfo.env.JFOConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.commons.logging.Log;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.Options;
import org.apache.fop.image.FopImageFactory;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

/**
 * A renderer that works with FOP 0.20.5 through its <code>Driver</code>.
 */
public class FOP0205Renderer extends Renderer
{
   /** the formats the Driver renders to a stream, and its renderer type for each */
   private static final OutputFormat[] FORMATS = { OutputFormat.PDF, OutputFormat.PS, OutputFormat.PCL, OutputFormat.SVG, OutputFormat.TXT, OutputFormat.MIF, OutputFormat.XML_TREE_FOP };
   private static final int[] TYPES = { Driver.RENDER_PDF, Driver.RENDER_PS, Driver.RENDER_PCL, Driver.RENDER_SVG, Driver.RENDER_TXT, Driver.RENDER_MIF, Driver.RENDER_XML };

   /** FOP's log when JFO logging is off */
   private static Logger defaultLogger = new ConsoleLogger(ConsoleLogger.LEVEL_WARN);
   private boolean resetImageCache;
   private String loadedConfig;

   public static void setDefaultLogger(Logger log)
   {
      defaultLogger = log;
   }

   public static Logger getDefaultLogger()
   {
      return defaultLogger;
   }

   /**
    * Drops the images FOP keeps for all documents, so changed image files are read again.
    */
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

   public void configure(Configuration config) throws ConfigurationException
   {
      super.configure(config);
      resetImageCache = config.getBoolean(XML_ATTR_RESET_IMAGE_CACHE, false);
   }

   protected void doRender(InputStream in, OutputStream out, OutputFormat outputFormat) throws Exception
   {
      int type = -1;
      for (int i = 0; i < FORMATS.length; i++)
      {
         if (FORMATS[i].equals(outputFormat))
         {
            type = TYPES[i];
         }
      }
      if (type < 0)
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
         driver.setRenderer(type);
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
      if (newConfig == null ? loadedConfig == null : newConfig.equals(loadedConfig))
      {
         return;
      }
      loadedConfig = newConfig;
      URL userconfig = resolveConfig();
      if (userconfig == null)
      {
         return;
      }
      try
      {
         String f = userconfig.toExternalForm();
         JFOConfig.instance().getLogger().info("Loading FOP userconfig from " + f);
         synchronized (FOP0205Renderer.class)
         {
            MessageHandler.setScreenLogger(logger());
            new Options(new InputSource(f));
         }
      }
      catch (Exception e)
      {
         JFOConfig.instance().getLogger().warn("Loading FOP userconfig failed!", e);
      }
   }

   private Logger logger()
   {
      return isUseJFOLogging() ? new JFOLogger(JFOConfig.instance().getLogger()) : defaultLogger;
   }

   /**
    * Forwards FOP's avalon log to a JFO log.
    */
   private static class JFOLogger implements Logger
   {
      private final Log log;

      JFOLogger(Log log)
      {
         this.log = log;
      }

      public void debug(String msg)
      {
         log.debug(msg);
      }

      public void debug(String msg, Throwable t)
      {
         log.debug(msg, t);
      }

      public boolean isDebugEnabled()
      {
         return log.isDebugEnabled();
      }

      public void info(String msg)
      {
         log.info(msg);
      }

      public void info(String msg, Throwable t)
      {
         log.info(msg, t);
      }

      public boolean isInfoEnabled()
      {
         return log.isInfoEnabled();
      }

      public void warn(String msg)
      {
         log.warn(msg);
      }

      public void warn(String msg, Throwable t)
      {
         log.warn(msg, t);
      }

      public boolean isWarnEnabled()
      {
         return log.isWarnEnabled();
      }

      public void error(String msg)
      {
         log.error(msg);
      }

      public void error(String msg, Throwable t)
      {
         log.error(msg, t);
      }

      public boolean isErrorEnabled()
      {
         return log.isErrorEnabled();
      }

      public void fatalError(String msg)
      {
         log.fatal(msg);
      }

      public void fatalError(String msg, Throwable t)
      {
         log.fatal(msg, t);
      }

      public boolean isFatalErrorEnabled()
      {
         return log.isFatalEnabled();
      }

      public Logger getChildLogger(String name)
      {
         return this;
      }
   }
}
