package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.Token;
import de.vc.io.rtf.parser.TokenHandler;

/**
 * Collects the data of a form field ({\*\formfield ...}): its handler takes the whole group, so
 * none of it reaches the text, and keeps the name (\ffname) and default text (\ffdeftext).
 */
class FormFieldDescriptor
{
   String name = "";
   String defaultText = "";
   /** The group of the \ffname or \ffdeftext last seen. */
   private ParserState target;
   private boolean toName;

   FormFieldDescriptor(ImporterContext iContext)
   {
   }

   /**
    * Returns the handler of the form field group.
    */
   TokenHandler getHandler()
   {
      return this::handleToken;
   }

   private boolean handleToken(Token t)
   {
      if (t.type == Token.CONTROL_WORD && (t.control.equals("ffname") || t.control.equals("ffdeftext")))
      {
         target = (ParserState) t.state;
         toName = t.control.equals("ffname");
      }
      else
         if (t.type == Token.TEXT && t.state == target)
         {
            if (toName)
            {
               name += t.text;
            }
            else
            {
               defaultText += t.text;
            }
         }
      return true;
   }
}
