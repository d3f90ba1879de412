package de.vc.jfo.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Converts images from its input formats into its output format (formats are file suffixes). */
public abstract class ImageTranscoder
{
   public abstract String getOutputFormat();

   public abstract String[] getInputFormats();

   public boolean isReady()
   {
      return true;
   }

   protected abstract void doTranscode(String inputFile, String outputFile, ImageMetaData descriptor) throws IOException;

   protected abstract void doTranscode(InputStream input, OutputStream destination, ImageMetaData descriptor) throws IOException;

   /**
    * Converts <code>inputFile</code> into a file beside it named with "-tc" and the output suffix.
    * @param useCache reuse a result newer than the input; else the result is removed on exit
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
