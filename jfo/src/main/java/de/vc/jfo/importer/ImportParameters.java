package de.vc.jfo.importer;

import java.io.File;

/**
 * Parameters of an import.
 */
public class ImportParameters
{
   private File imagePathFile;

   /** The directory extracted images are written to, null if not set. */
   public File getImagePathFile()
   {
      return imagePathFile;
   }

   public void setImagePathFile(File imagePathFile)
   {
      this.imagePathFile = imagePathFile;
   }
}
