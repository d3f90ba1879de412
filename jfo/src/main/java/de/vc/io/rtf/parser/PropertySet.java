package de.vc.io.rtf.parser;

/**
 * Base of the property objects: {@link #dup()} gives a field-by-field copy that subclasses deepen.
 */
abstract class PropertySet implements Cloneable
{
   @SuppressWarnings("unchecked")
   <T> T dup()
   {
      try
      {
         return (T) clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new InternalError(e);
      }
   }
}
