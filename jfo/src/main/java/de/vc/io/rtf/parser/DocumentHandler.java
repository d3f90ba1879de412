package de.vc.io.rtf.parser;

import de.vc.jfo.env.RTF2FOConfig;
import de.vc.jfo.rtf.DocumentBuilder;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * The handler of the document body: passes text and the structure words to the {@link DocumentBuilder}
 * and skips the destinations that are not shown.
 */
public class DocumentHandler implements TokenHandler
{
   private static final Set<String> SKIPPED = Set.of("info", "footnote", "xe", "tc", "txe", "nonesttables",
      "annotation", "headerl", "headerf", "footerl", "footerf");

   private final TokenInput input;
   private final Log log;
   private DocumentBuilder builder;
   private int trackChangesPolicy;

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
    * {@link RTF2FOConfig#TRACK_CHANGES_FINAL}: deleted text is left out, revised text shows plain;
    * {@link RTF2FOConfig#TRACK_CHANGES_MARKUP}: both show in their colours.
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
      boolean finalText = trackChangesPolicy == RTF2FOConfig.TRACK_CHANGES_FINAL;
      if (t.type == Token.TEXT)
      {
         if (!finalText || state.props.text.getTrackChangesState() != 2)
         {
            builder.handleText(t.text, state.props);
         }
         return true;
      }
      if (t.type != Token.CONTROL_WORD)
      {
         return false;
      }
      if (SKIPPED.contains(t.control))
      {
         log.debug("Destination \\" + t.control + " is left out.");
         new TokenInputUtilities(input).skipCurrentDestination();
         return true;
      }
      // With the final text shown, revised text needs no mark.
      return builder.handleControl(t.control) || finalText && t.control.equals("revised");
   }
}
