package de.vc.jfo.rtf;

/**
 * Informed by the {@link RTFImporter} about each field of the document.
 */
public interface FieldListener
{
   /** Called once per field; a listener that handles it sets the context's result. */
   void fieldEncountered(FieldContext context);
}
