package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.Token;
import de.vc.io.rtf.parser.TokenHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A form field ({\*\formfield ...}): its handler takes the whole group, so none of it reaches the text, and
 * records the field's type, result and drop-down items.
 */
class FormFieldDescriptor
{
   /** \fftype: 0 text, 1 check box, 2 drop-down. */
   int type;
   /** \ffres, 25 for none; \ffdefres. */
   private int result = 25, defaultResult;
   /** The \*\ffl items in order. */
   final List<StringBuilder> items = new ArrayList<>();

   FormFieldDescriptor(ImporterContext iContext)
   {
   }

   /** The result, else the default result: 1 for a checked box, the chosen item's index for a drop-down. */
   int getValue()
   {
      return result == 25 ? defaultResult : result;
   }

   TokenHandler getHandler()
   {
      return t ->
      {
         if (t.type == Token.CONTROL_WORD)
         {
            switch (t.control)
            {
               case "fftype" -> type = t.param;
               case "ffres" -> result = t.param;
               case "ffdefres" -> defaultResult = t.param;
               case "ffl" ->
               {
                  StringBuilder item = new StringBuilder();
                  items.add(item);
                  ((ParserState) t.state).handler = i ->
                  {
                     if (i.type == Token.TEXT)
                     {
                        item.append(i.text);
                     }
                     return true;
                  };
               }
               default -> { }
            }
         }
         return true;
      };
   }
}
