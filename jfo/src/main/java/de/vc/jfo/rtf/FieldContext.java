package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.RTFProperties;
import de.vc.jfo.FormattingObject;
import de.vc.xml.NodeElement;

/**
 * The field a {@link FieldListener} is informed about. A listener that sets a result replaces the
 * field's default result with it.
 */
public class FieldContext extends FieldInfo
{
   final ImporterContext iContext;
   /** The properties at the field, with the text properties of its first instruction token. */
   final RTFProperties props;
   NodeElement[] result;
   private boolean processed;

   FieldContext(ImporterContext iContext, FieldInstructionToken[] tokens, FormattingObject[] defaultResult,
      RTFProperties props)
   {
      super(tokens, defaultResult);
      this.iContext = iContext;
      this.props = props;
      iContext.documentBuilder.fields.context = this;
   }

   /**
    * Has a listener handled the field?
    */
   public boolean isProcessed()
   {
      return processed;
   }

   /**
    * Makes the objects the field's result in place of the default result and marks the field
    * processed. Text and inline objects are formatted with the field's text properties.
    * @param result the objects, none for an empty result
    */
   public void setResult(NodeElement... result)
   {
      this.result = result;
      processed = true;
      for (NodeElement e : result)
      {
         if (e instanceof FormattingObject)
         {
            iContext.propertyMapper.setRecursive(props, (FormattingObject) e, null, false);
         }
      }
   }
}
