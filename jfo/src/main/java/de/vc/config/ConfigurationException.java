package de.vc.config;

/** Signals a missing or malformed configuration value. */
public class ConfigurationException extends Exception
{
   public ConfigurationException(String message)
   {
      super(message);
   }
}
