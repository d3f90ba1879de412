package de.vc.jfo.importer;

import de.vc.jfo.Document;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class of the importers that turn a document stream into an FO {@link Document}.
 */
public abstract class Importer
{
   private ImportParameters parameters = new ImportParameters();

   /** Imports the stream; relative references are resolved against baseDir. */
   public Document importDocument(InputStream is, String baseDir) throws IOException
   {
      return doImport(is, baseDir);
   }

   protected abstract Document doImport(InputStream is, String baseDir) throws IOException;

   /** Never null. */
   public ImportParameters getParameters()
   {
      return parameters;
   }

   /** Null gives the defaults. */
   public void setParameters(ImportParameters parameters)
   {
      this.parameters = parameters != null ? parameters : new ImportParameters();
   }
}
