package de.vc.jfo.importer;

import de.vc.jfo.Document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class of the importers that turn a document stream into an FO {@link Document}.
 */
public abstract class Importer
{
   private ImportParameters parameters = new ImportParameters();

   /**
    * Imports the stream into a new FO document.
    * @param is The document stream
    * @param baseDir The directory relative references of the document are resolved against
    */
   public Document importDocument(InputStream is, String baseDir) throws IOException
   {
      return doImport(is, baseDir);
   }

   /**
    * Does the import; see {@link #importDocument(InputStream, String)}.
    */
   protected abstract Document doImport(InputStream is, String baseDir) throws IOException;

   /**
    * Returns the parameters, never null.
    */
   public ImportParameters getParameters()
   {
      return parameters;
   }

   /**
    * Sets the parameters; null gives the defaults.
    */
   public void setParameters(ImportParameters parameters)
   {
      this.parameters = parameters != null ? parameters : new ImportParameters();
   }

   /**
    * Returns the type identifier of the imported format.
    */
   public abstract String getType();

   /**
    * Does this importer map font names?
    */
   public abstract boolean supportsFontMapping();

   /**
    * Returns the directory images of the document are written to.
    */
   protected abstract File getImagePath();
}
