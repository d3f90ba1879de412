package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.Definitions;
import de.vc.io.rtf.parser.DocumentHandler;
import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.io.rtf.parser.TokenInput;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.env.RTF2FOConfig;
import de.vc.jfo.tools.FontMapper;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * The state of one import.
 */
public class ImporterContext
{
   /** ISO 639 codes by the primary language id of a Windows language number (\lang). */
   private static final String[] LANGUAGES = { null, "ar", "bg", "ca", "zh", "cs", "da", "de", "el", "en", "es",
      "fi", "fr", "he", "hu", "is", "it", "ja", "ko", "nl", "no", "pl", "pt", "rm", "ro", "ru", "hr", "sk", "sq",
      "sv", "th", "tr" };

   final RTFImporter importer;
   final RTF2FOConfig config;
   String baseDir;
   TokenInput tokenInput;
   PropertyMapper propertyMapper;
   DocumentBuilder documentBuilder;
   DocumentHandler documentHandler;
   final Definitions definitions = new Definitions();
   final HeightEstimator estimator = new HeightEstimator();
   /** Used when no registered field listener processed a field. */
   FieldListener internalFieldListener;
   private final FontMapper fontMapper;
   private final Set<String> warnings = new HashSet<>();

   ImporterContext(RTFImporter importer)
   {
      this.importer = importer;
      config = importer.getConfiguration();
      FontMapper m = JFOConfig.instance().getFontMapperFor(config.getCompatibilityMode().getName(), true);
      fontMapper = m != null ? m : JFOConfig.instance().getDefaultFontMapper();
   }

   Log getLogger()
   {
      return JFOConfig.instance().getLogger();
   }

   /** The font mapper of the compatibility mode. */
   FontMapper getFontMapper()
   {
      return fontMapper;
   }

   RTF2FOCompatibilityMode getCMode()
   {
      return config.getCompatibilityMode();
   }

   ParserState getParserState()
   {
      return documentBuilder.getCurrentState();
   }

   RTFProperties getCurrentProperties()
   {
      return getParserState().props;
   }

   /** Replaces the properties of the current state. */
   void setCurrentProperties(RTFProperties props)
   {
      getParserState().props = props;
   }

   /** The ISO code of the current text language, null if unknown. */
   String getLanguage()
   {
      int id = getCurrentProperties().text.getLanguage() & 0x3ff;
      return id < LANGUAGES.length ? LANGUAGES[id] : null;
   }

   /** Logs a warning only the first time it occurs in this import. */
   void logWarningOnce(String message)
   {
      if (warnings.add(message))
      {
         getLogger().warn(message);
      }
   }
}
