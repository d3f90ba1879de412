package de.vc.jfo.env;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Facts about the running program and lookup of its files.
 */
public class Environment
{
   /** The project's version (the Maven version of the modules). */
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

   /**
    * @return the version text, e.g. written as producer into rendered documents.
    */
   public String getFullVersionText()
   {
      return "JFO " + VERSION + " (Java " + System.getProperty("java.version") + ")";
   }

   /**
    * This code base has no licence mechanism: the answer is always false, noted once in the log.
    */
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
    * Finds a file given as URL or path; a relative name is resolved against <code>base</code>, or
    * against the working directory when <code>base</code> is null.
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

   /**
    * Finds <code>name</code>: at the URL or path in the system property <code>key</code>, else in the
    * working directory, else (if <code>searchClassPath</code>) on the class path.
    * @return its URL or null
    */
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
         return findFile(name, (URL) null);
      }
      catch (MalformedURLException e)
      {
         return null;
      }
   }
}
