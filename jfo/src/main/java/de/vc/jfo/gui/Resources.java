package de.vc.jfo.gui;

import java.io.InputStream;
import java.util.Properties;

/**
 * The texts of the GUI, read from de/vc/jfo/gui/resources.properties.
 */
public class Resources
{
   private static final Properties texts = new Properties();

   static
   {
      try (InputStream in = Resources.class.getResourceAsStream("resources.properties"))
      {
         texts.load(in);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /** Returns the text for key, or the key itself if there is none. */
   public static String getResource(String key)
   {
      return texts.getProperty(key, key);
   }
}
