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
   /** The frame of the last shape (\shpinst); whether its text (\shptxt) was read. */
   private PositionProperties shape;
   private boolean shapeText;
   /** The last \sn or \sv and the last shape property name. */
   private String word, name = "";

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
      if (t.control.equals("shpinst"))
      {
         shape = new PositionProperties();
         shapeText = false;
         state.handler = this::shape;
         return true;
      }
      // the fallback of a shape whose text box was read
      if (SKIPPED.contains(t.control) || shapeText && t.control.equals("shprslt"))
      {
         log.debug("Destination \\" + t.control + " is left out.");
         new TokenInputUtilities(input).skipCurrentDestination();
         return true;
      }
      // With the final text shown, revised text needs no mark.
      return builder.handleControl(t.control) || finalText && t.control.equals("revised");
   }

   /** The words of \shpinst give the shape's frame; the paragraphs of \shptxt are placed in it. */
   private boolean shape(Token t) throws IOException
   {
      if (t.type == Token.TEXT && "sn".equals(word))
      {
         name = t.text.trim();
      }
      else if (t.type == Token.TEXT && "sv".equals(word) && name.startsWith("posrel"))
      {
         int v = Integer.parseInt(t.text.trim());
         shape.posXreference = name.equals("posrelh") ? v : shape.posXreference;
         shape.posYreference = name.equals("posrelv") ? v : shape.posYreference;
      }
      if (t.type != Token.CONTROL_WORD)
      {
         return true;
      }
      switch (t.control)
      {
         case "shpleft" -> shape.posX = t.param;
         case "shptop" -> shape.posY = t.param;
         case "shpright" -> shape.absWidth = t.param - shape.posX;
         case "shpbottom" -> shape.absHeight = t.param - shape.posY;
         case "shpbxmargin" -> shape.posXreference = 0;
         case "shpbxpage" -> shape.posXreference = 1;
         case "shpbxcolumn" -> shape.posXreference = 2;
         case "shpbymargin" -> shape.posYreference = 0;
         case "shpbypage" -> shape.posYreference = 1;
         case "shpbypara" -> shape.posYreference = 2;
         case "sn", "sv" -> word = t.control;
         case "shptxt" ->
         {
            shapeText = true;
            PositionProperties frame = shape;
            ParserState state = (ParserState) t.state;
            // as after \pard: not in the anchor's list or table
            state.props.paragraph = new ParagraphProperties();
            state.props.tableContext = TableContext.NONE;
            state.handler = u ->
            {
               // again after each \pard
               ParagraphProperties pp = ((ParserState) u.state).props.paragraph;
               pp.position = pp.position == null ? frame : pp.position;
               return handleToken(u);
            };
            return state.handler.handleToken(t);
         }
         default -> { }
      }
      return true;
   }
}
