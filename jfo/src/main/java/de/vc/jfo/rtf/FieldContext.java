package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.RTFProperties;
import de.vc.jfo.FormattingObject;
import de.vc.xml.NodeElement;

/**
 * The field a {@link FieldListener} is informed about.
 */
public class FieldContext extends FieldInfo
{
   final ImporterContext iContext;
   /** The properties at the field, with the text properties of its first instruction token. */
   final RTFProperties props;
   /** Null until a listener sets one. */
   NodeElement[] result;

   FieldContext(ImporterContext iContext, FieldInstructionToken[] tokens, FormattingObject[] defaultResult,
      RTFProperties props)
   {
      super(tokens, defaultResult);
      this.iContext = iContext;
      this.props = props;
      iContext.documentBuilder.fields.context = this;
   }

   /** Has a listener handled the field? */
   public boolean isProcessed()
   {
      return result != null;
   }

   /** Replaces the default result (none: empty) and marks the field processed; formats the objects. */
   public void setResult(NodeElement... result)
   {
      this.result = result;
      for (NodeElement e : result)
      {
         if (e instanceof FormattingObject)
         {
            iContext.propertyMapper.setRecursive(props, (FormattingObject) e, null, false);
         }
      }
   }
}
