package de.vc.jfo.env;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/** Facts about the running program and lookup of its files. */
public class Environment
{
   /** The Maven version of the modules. */
   public static final String VERSION = "1.0.0";

   private static final Environment INSTANCE = new Environment();

   private boolean licenceNoticeLogged;

   private Environment()
   {
   }

   public static Environment instance()
   {
      return INSTANCE;
   }

   /** @return the version text, e.g. the producer of rendered documents. */
   public String getFullVersionText()
   {
      return "JFO " + VERSION + " (Java " + System.getProperty("java.version") + ")";
   }

   /** There is no licence mechanism: always false, noted once in the log. */
   public synchronized boolean isLicensed()
   {
      if (!licenceNoticeLogged)
      {
         licenceNoticeLogged = true;
         JFOConfig.instance().getLogger().info("No licence mechanism in this build: running as not licensed.");
      }
      return false;
   }

   /**
    * Finds a file given as URL or path, a relative one against base (or the working directory).
    * @return its URL or null if it does not exist
    */
   public static URL findFile(String name, URL base) throws MalformedURLException
   {
      File f = new File(name);
      if (f.isAbsolute() || (base == null && f.exists()))
      {
         return f.exists() ? f.toURI().toURL() : null;
      }
      URL u = new URL(base, name);
      try
      {
         u.openStream().close();
         return u;
      }
      catch (IOException e)
      {
         return null;
      }
   }

   /** @return the URL of name at the property key, else in the working dir or class path, or null */
   public static URL findFile(String name, String key, boolean searchClassPath)
   {
      String prop = System.getProperty(key);
      URL u = prop == null ? null : find(prop);
      if (u == null)
      {
         u = find(name);
      }
      if (u == null && searchClassPath)
      {
         u = Environment.class.getResource("/" + name);
      }
      return u;
   }

   private static URL find(String name)
   {
      try
      {
         return findFile(name, null);
      }
      catch (MalformedURLException e)
      {
         return null;
      }
   }
}
