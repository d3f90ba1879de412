package de.vc.io.rtf.parser;

import de.vc.jfo.env.RTF2FOConfig;
import de.vc.jfo.rtf.DocumentBuilder;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * The handler of the document body: passes text and the structure words (\par, \line, \tab, \page,
 * \sect, headers and footers, cells and rows) to the {@link DocumentBuilder}. Formatting and definition
 * words are left to the PropertyHandler and the DefinitionHandler.
 */
public class DocumentHandler implements TokenHandler
{
   /** Destinations whose text is not shown. */
   private static final Set<String> SKIPPED = Set.of("info", "footnote", "xe", "tc", "txe", "nonesttables",
      "annotation", "headerl", "headerf", "footerl", "footerf");

   private final TokenInput input;
   private final Log log;
   private DocumentBuilder builder;
   private int trackChangesPolicy;

   /**
    * @param definitions the tables of the document
    * @param input the token input being parsed
    * @param log the log for what is left out
    */
   public DocumentHandler(Definitions definitions, TokenInput input, Log log)
   {
      this.input = input;
      this.log = log;
   }

   public void setDocumentBuilder(DocumentBuilder builder)
   {
      this.builder = builder;
   }

   /**
    * @param policy {@link RTF2FOConfig#TRACK_CHANGES_FINAL}: deleted text is left out and revised text
    *        shows plain; {@link RTF2FOConfig#TRACK_CHANGES_MARKUP}: both show in their colours
    */
   public void setTrackChangesPolicy(int policy)
   {
      trackChangesPolicy = policy;
   }

   public boolean handleToken(Token t) throws IOException
   {
      ParserState state = (ParserState) t.state;
      // After the last brace the state is the root's; the builder keeps the last one of the document.
      if (t.type != Token.GROUP_END || state.level > 0)
      {
         builder.setCurrentState(state);
      }
      if (t.type == Token.TEXT)
      {
         handleText(t.text, state);
         return true;
      }
      return t.type == Token.CONTROL_WORD && handleControl(t.control, state);
   }

   /**
    * Passes text to the builder, unless it is deleted and the policy shows the final text.
    */
   private void handleText(String text, ParserState state)
   {
      if (trackChangesPolicy != RTF2FOConfig.TRACK_CHANGES_FINAL || state.props.text.getTrackChangesState() != 2)
      {
         builder.handleText(text, state.props);
      }
   }

   private boolean handleControl(String word, ParserState state) throws IOException
   {
      switch (word)
      {
         case "par":
            builder.paragraphEnd();
            return true;
         case "line":
            builder.lineBreak(state.props);
            return true;
         case "tab":
            builder.tab(state.props);
            return true;
         case "page":
            builder.pageBreak();
            return true;
         case "sect":
            builder.sectionEnd();
            return true;
         case "header":
         case "headerr":
         case "footer":
         case "footerr":
            builder.startRegion(word.startsWith("footer"));
            return true;
         case "cell":
         case "nestcell":
            builder.cellEnd(word.equals("nestcell"));
            return true;
         case "row":
         case "nestrow":
            builder.rowEnd(word.equals("nestrow"));
            return true;
         case "nesttableprops":
            // The row definition of a nested table, ending with \nestrow.
            return true;
         case "pict":
            return builder.picture();
         case "field":
            return builder.field();
         case "fldinst":
            return builder.fieldInstruction();
         case "fldrslt":
            return builder.fieldResult();
         case "shppict":
            // The picture inside is read; its older form (\nonshppict) is filtered out.
            return true;
         case "bkmkstart":
         case "bkmkend":
            return builder.bookmark(word.equals("bkmkstart"));
         case "revised":
            // With the final text shown, revised text needs no mark.
            return trackChangesPolicy == RTF2FOConfig.TRACK_CHANGES_FINAL;
         default:
            if (SKIPPED.contains(word))
            {
               log.debug("Destination \\" + word + " is left out.");
               new TokenInputUtilities(input).skipCurrentDestination();
               return true;
            }
            return false;
      }
   }
}
