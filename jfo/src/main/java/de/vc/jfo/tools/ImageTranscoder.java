package de.vc.jfo.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts images from one of its input formats into its output format. Formats are file suffixes.
 */
public abstract class ImageTranscoder
{
   /**
    * @return the suffix of the files this transcoder writes.
    */
   public abstract String getOutputFormat();

   /**
    * @return the suffixes of the files this transcoder reads.
    */
   public abstract String[] getInputFormats();

   /**
    * @return true if this transcoder can be used.
    */
   public boolean isReady()
   {
      return true;
   }

   /**
    * Converts <code>inputFile</code> into <code>outputFile</code>.
    */
   protected abstract void doTranscode(String inputFile, String outputFile, ImageMetaData descriptor) throws IOException;

   /**
    * Converts the image read from <code>input</code> and writes it to <code>destination</code>.
    */
   protected abstract void doTranscode(InputStream input, OutputStream destination, ImageMetaData descriptor) throws IOException;

   /**
    * Converts <code>inputFile</code> into a file beside it, named like it with "-tc" and the output
    * suffix, so it never overwrites the input.
    * @param useCache reuse a result that is newer than the input; without it the result is removed
    *        when the program exits
    * @return the path of the converted file
    */
   public String transcodeFile(String inputFile, boolean useCache, ImageMetaData descriptor) throws IOException
   {
      File in = new File(inputFile);
      String name = in.getName();
      int dot = name.lastIndexOf('.');
      File out = new File(in.getAbsoluteFile().getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "-tc." + getOutputFormat());
      if (!useCache)
      {
         out.deleteOnExit();
      }
      else if (out.exists() && out.lastModified() >= in.lastModified())
      {
         return out.getPath();
      }
      doTranscode(in.getPath(), out.getPath(), descriptor);
      return out.getPath();
   }
}
