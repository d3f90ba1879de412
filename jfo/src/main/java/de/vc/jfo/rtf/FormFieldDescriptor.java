package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.TokenHandler;

/**
 * A form field ({\*\formfield ...}): its handler takes the whole group, so none of it reaches the text.
 */
class FormFieldDescriptor
{
   FormFieldDescriptor(ImporterContext iContext)
   {
   }

   TokenHandler getHandler()
   {
      return t -> true;
   }
}
