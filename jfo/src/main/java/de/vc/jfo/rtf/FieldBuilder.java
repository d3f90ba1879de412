package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.Token;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.flow.BasicLink;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.FOCharacter;
import de.vc.jfo.flow.Flow;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.flow.PageNumber;
import de.vc.jfo.flow.PageNumberCitation;
import de.vc.jfo.flow.Wrapper;
import de.vc.util.Measure;

import java.util.LinkedList;
import java.util.Map;

/**
 * Builds the fields and bookmarks of the document. Each field ({\field {\*\fldinst ...}{\fldrslt
 * ...}}) gets a {@link FieldInstructionHandler} and its result is collected; when the field ends,
 * the listeners are informed and the result a listener set, else the default result, is added.
 * As the internal field listener it makes PAGE, NUMPAGES, PAGEREF, HYPERLINK and SYMBOL fields
 * into formatting objects; other fields keep their default result. A bookmark
 * ({\*\bkmkstart name}) becomes an empty inline with that id.
 */
class FieldBuilder implements FieldListener
{
   /** The id of the empty block that ends the last flow, cited by NUMPAGES. */
   static final String LAST_PAGE_ID = "rtf-last-page";

   /** The context of the field being processed; set by the FieldContext. */
   FieldContext context;
   private final ImporterContext iContext;
   /** The open fields, the innermost first. */
   private final LinkedList<Field> fields = new LinkedList<Field>();
   private boolean lastPageCited;

   /** An open field. */
   private static class Field
   {
      FieldInstructionHandler instruction;
      Wrapper result;
   }

   FieldBuilder(ImporterContext iContext)
   {
      this.iContext = iContext;
   }

   /**
    * \field: opens a field that ends with the group.
    */
   void field(ParserState state)
   {
      fields.push(new Field());
      state.setStateLeavedListener((s, id) -> endField(fields.pop()), 0);
   }

   /**
    * \fldinst: the group is the field's instruction.
    * @return false outside a field
    */
   boolean instruction()
   {
      if (fields.isEmpty())
      {
         return false;
      }
      fields.peek().instruction = new FieldInstructionHandler(iContext);
      return true;
   }

   /**
    * \fldrslt: the content of the group is collected as the field's default result.
    * @return false outside a field
    */
   boolean result(ParserState state)
   {
      if (fields.isEmpty())
      {
         return false;
      }
      DocumentBuilder b = iContext.documentBuilder;
      fields.peek().result = new Wrapper();
      b.pushContext(fields.peek().result, 8, true);
      state.setStateLeavedListener((s, id) ->
      {
         b.finishCurrentContainer(false, false, false);
         b.popContext();
      }, 0);
      return true;
   }

   private void endField(Field f)
   {
      FormattingObject[] def = f.result == null ? new FormattingObject[0]
         : DataMerger.makeResultArray(f.result.getElements());
      context = null;
      Object[] result = f.instruction != null && f.instruction.processField(def) ? context.result : def;
      for (Object o : result)
      {
         iContext.documentBuilder.addInline(o);
      }
   }

   /**
    * \bkmkstart: the text of the group names a bookmark; it becomes an id at this place unless
    * the bookmarks of the context have it already.
    */
   void bookmark(ParserState state)
   {
      StringBuilder name = new StringBuilder();
      state.handler = t ->
      {
         if (t.type == Token.TEXT)
         {
            name.append(t.text);
         }
         return true;
      };
      state.setStateLeavedListener((s, id) ->
      {
         String n = name.toString().trim();
         Map bookmarks = iContext.documentBuilder.getContainerContext().getBookmarks();
         if (!n.isEmpty() && !bookmarks.containsKey(n))
         {
            Inline anchor = new Inline();
            anchor.setAttribute("id", n);
            bookmarks.put(n, anchor);
            iContext.documentBuilder.addInline(anchor);
         }
      }, 0);
   }

   /**
    * Ends the last flow with the block that NUMPAGES cites, if a field cited it.
    */
   void endDocument(Flow flow)
   {
      if (lastPageCited)
      {
         Block end = new Block();
         end.setAttribute("id", LAST_PAGE_ID);
         flow.addElement(end);
      }
   }

   public void fieldEncountered(FieldContext c)
   {
      String[] tokens = c.getInstructionTextTokens();
      String arg = tokens.length > 1 ? tokens[1].trim() : null;
      switch (tokens[0].trim().toUpperCase())
      {
         case "PAGE":
            c.setResult(new PageNumber());
            break;
         case "NUMPAGES":
            lastPageCited = true;
            c.setResult(new PageNumberCitation(LAST_PAGE_ID));
            break;
         case "PAGEREF":
            if (arg != null)
            {
               c.setResult(new PageNumberCitation(arg));
            }
            break;
         case "HYPERLINK":
            hyperlink(c, arg);
            break;
         case "SYMBOL":
            symbol(c, arg);
            break;
      }
   }

   /**
    * HYPERLINK url [\l anchor] or HYPERLINK \l bookmark: a link around the default result.
    */
   private void hyperlink(FieldContext c, String url)
   {
      String anchor = c.getNextInstructionTokenText(0, "\\l");
      BasicLink link;
      if (url != null && !url.startsWith("\\"))
      {
         link = new BasicLink(anchor == null ? url : url + '#' + anchor, true);
      }
      else
         if (anchor != null)
         {
            link = new BasicLink(anchor, false);
         }
         else
         {
            return;
         }
      link.addElements(c.getDefaultResult());
      c.setResult(link);
   }

   /**
    * SYMBOL code [\f font] [\s size]: the character, in the font's encoding if it is transcoded.
    * Codes of the symbol fonts' private area (0xF020 to 0xF0FF) count as their low byte.
    */
   private void symbol(FieldContext c, String code)
   {
      String font = c.getNextInstructionTokenText(0, "\\f");
      String size = c.getNextInstructionTokenText(0, "\\s");
      FOCharacter character;
      try
      {
         int ch = Integer.decode(code);
         String text = String.valueOf((char) (ch >= 0xF020 && ch <= 0xF0FF ? ch - 0xF000 : ch));
         character = new FOCharacter((font == null ? text : iContext.getFontMapper().transcodeText(font, text)).charAt(0));
         c.setResult(character);
         if (size != null)
         {
            character.getFont().setSize(Measure.Factory.create(Measure.POINTS, Double.parseDouble(size)));
         }
      }
      catch (RuntimeException e)
      {
         iContext.getLogger().warn("Invalid SYMBOL field {" + c.getInstructionTextSnippet(80) + "}");
         return;
      }
      if (font != null)
      {
         character.getFont().setFamily(iContext.getFontMapper().mapFontName(font));
      }
   }
}
