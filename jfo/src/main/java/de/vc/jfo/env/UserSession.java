/*
 * Keeps per-user session settings in one Properties object. It is loaded from
 * .jfo-session.properties in the user's home directory when the singleton is first requested, and
 * it is written back only when store is called. Keys join the domain and key with a dot, so domain
 * "viewer" and key "lastDir" share the entry "viewer.lastDir".
 */
package de.vc.jfo.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Settings of the user's last session, by domain and key, kept in ~/.jfo-session.properties. */
public class UserSession
{
   private static UserSession instance;

   private final File sessionFile = new File(System.getProperty("user.home"), ".jfo-session.properties");
   private final Properties properties = new Properties();

   private UserSession()
   {
      // With no file, the session starts empty. A read failure is logged as a warning and does not
      // stop construction.
      if (sessionFile.isFile())
      {
         try (InputStream is = new FileInputStream(sessionFile))
         {
            properties.load(is);
         }
         catch (Exception e)
         {
            JFOConfig.instance().getLogger().warn("Could not read session file " + sessionFile, e);
         }
      }
   }

   public static synchronized UserSession instance()
   {
      // Synchronized so that concurrent first calls create, and read the file for, only one
      // instance.
      if (instance == null)
      {
         instance = new UserSession();
      }
      return instance;
   }

   /** @return the value or null. */
   public String getProperty(String domain, String key)
   {
      return properties.getProperty(domain + '.' + key);
   }

   public void setProperty(String domain, String key, String value)
   {
      // Properties rejects a null value, so clearing a setting cannot be done by passing null.
      properties.setProperty(domain + '.' + key, value);
   }

   /** Writes the session file; a failure is only logged. */
   public void store()
   {
      // Replaces the whole file with all current properties, including those read at start.
      try (OutputStream os = new FileOutputStream(sessionFile))
      {
         properties.store(os, "session");
      }
      catch (Exception e)
      {
         JFOConfig.instance().getLogger().warn("Could not write session file " + sessionFile, e);
      }
   }

   public File getSessionFile()
   {
      return sessionFile;
   }
}
