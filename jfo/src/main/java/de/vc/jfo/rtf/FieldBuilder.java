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
import de.vc.xml.NodeElement;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Map;

/**
 * Builds the fields and bookmarks; as the internal field listener it makes PAGE, NUMPAGES, PAGEREF,
 * HYPERLINK, SYMBOL, IF, FORMCHECKBOX and FORMDROPDOWN fields.
 */
class FieldBuilder implements FieldListener
{
   /** The id of the empty block that ends the last flow, cited by NUMPAGES. */
   static final String LAST_PAGE_ID = "rtf-last-page";

   /** Set by the FieldContext of the field being processed. */
   FieldContext context;
   private final ImporterContext iContext;
   /** The open fields, the innermost first. */
   private final LinkedList<Field> fields = new LinkedList<>();
   private boolean lastPageCited;

   private static class Field
   {
      FieldInstructionHandler instruction;
      Wrapper result;
   }

   FieldBuilder(ImporterContext iContext)
   {
      this.iContext = iContext;
   }

   /** \field: opens a field that ends with the group. */
   void field(ParserState state)
   {
      fields.push(new Field());
      state.setStateLeavedListener((s, id) -> endField(fields.pop()), 0);
   }

   /** \fldinst: the group is the field's instruction; false outside a field. */
   boolean instruction()
   {
      if (fields.isEmpty())
      {
         return false;
      }
      fields.peek().instruction = new FieldInstructionHandler(iContext);
      return true;
   }

   /** \fldrslt: the group is collected as the field's default result; false outside a field. */
   boolean result(ParserState state)
   {
      if (fields.isEmpty())
      {
         return false;
      }
      fields.peek().result = new Wrapper();
      iContext.documentBuilder.pushContext(fields.peek().result, 8, true);
      state.setStateLeavedListener(iContext.documentBuilder, 0);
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

   /** \bkmkstart: the group's text becomes an id here unless the context's bookmarks have it. */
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

   /** Ends the last flow with the block that NUMPAGES cites, if a field cited it. */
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
         case "PAGE" -> c.setResult(new PageNumber());
         case "NUMPAGES" ->
         {
            lastPageCited = true;
            c.setResult(new PageNumberCitation(LAST_PAGE_ID));
         }
         case "PAGEREF" ->
         {
            if (arg != null)
            {
               c.setResult(new PageNumberCitation(arg));
            }
         }
         case "HYPERLINK" -> hyperlink(c, arg);
         case "SYMBOL" -> symbol(c, arg);
         case "IF" -> condition(c, tokens);
         case "FORMCHECKBOX", "FORMDROPDOWN" -> formField(c);
         default -> { }
      }
   }

   /** HYPERLINK url [\l anchor] or HYPERLINK \l bookmark: a link around the default result. */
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

   /** SYMBOL code [\f font] [\s size]; codes 0xF020 to 0xF0FF (symbol fonts) count as their low byte. */
   private void symbol(FieldContext c, String code)
   {
      String font = c.getNextInstructionTokenText(0, "\\f");
      String size = c.getNextInstructionTokenText(0, "\\s");
      try
      {
         int ch = Integer.decode(code);
         String text = String.valueOf((char) (ch >= 0xF020 && ch <= 0xF0FF ? ch - 0xF000 : ch));
         FOCharacter character = new FOCharacter((font == null ? text
            : iContext.getFontMapper().transcodeText(font, text)).charAt(0));
         c.setResult(character);
         if (size != null)
         {
            character.getFont().setSize(Measure.Factory.create(Measure.POINTS, Double.parseDouble(size)));
         }
         if (font != null)
         {
            character.getFont().setFamily(iContext.getFontMapper().mapFontName(font));
         }
      }
      catch (RuntimeException e)
      {
         iContext.getLogger().warn("Invalid SYMBOL field {" + c.getInstructionTextSnippet(80) + "}");
      }
   }

   /**
    * IF a op b ["true" ["false"]], op one of = <> < > <= >=: the chosen alternative's tree, compared as numbers
    * where both sides are numbers, else as text.
    */
   private void condition(FieldContext c, String[] tokens)
   {
      Boolean test = null;
      if (tokens.length >= 4)
      {
         String a = tokens[1].trim(), b = tokens[3].trim();
         int cmp;
         try
         {
            cmp = new BigDecimal(a).compareTo(new BigDecimal(b));
         }
         catch (NumberFormatException e)
         {
            cmp = a.compareTo(b);
         }
         test = switch (tokens[2].trim())
         {
            case "=" -> cmp == 0;
            case "<>" -> cmp != 0;
            case "<" -> cmp < 0;
            case ">" -> cmp > 0;
            case "<=" -> cmp <= 0;
            case ">=" -> cmp >= 0;
            default -> null;
         };
      }
      if (test == null)
      {
         iContext.getLogger().warn("Invalid IF field {" + c.getInstructionTextSnippet(80) + "}, its result is kept");
         return;
      }
      int alternative = test ? 4 : 5;
      c.setResult(alternative < tokens.length ? c.getInstructionTokens()[alternative].getObjectTreeAsResult()
         : new NodeElement[0]);
   }

   /** FORMCHECKBOX gives a checked or unchecked box, FORMDROPDOWN its chosen item; FORMTEXT keeps its result. */
   private void formField(FieldContext c)
   {
      for (FieldInstructionToken t : c.getInstructionTokens())
      {
         FormFieldDescriptor d = t.formFieldDescriptor;
         if (d != null && d.type == 1)
         {
            c.setResult(new FOCharacter(d.getValue() == 1 ? '\u2612' : '\u2610'));
         }
         else
            if (d != null && d.type == 2 && d.getValue() < d.items.size())
            {
               c.setResult(new Inline(d.items.get(d.getValue()).toString()));
            }
      }
   }
}
