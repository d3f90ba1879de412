package de.vc.jfo.rtf;

/**
 * Informed by the {@link RTFImporter} about each field of the document.
 */
public interface FieldListener
{
   /**
    * Called once per field; a listener that handles the field marks the context processed.
    */
   void fieldEncountered(FieldContext context);
}
