package de.vc.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** An output stream kept in memory up to a size, then in a temporary file, to be read again. */
public class TemporaryStorage extends OutputStream
{
   private final int memorySize;
   private ByteArrayOutputStream memory = new ByteArrayOutputStream();
   private File file;
   private OutputStream out = memory;

   public TemporaryStorage(int memorySize)
   {
      this.memorySize = memorySize;
   }

   @Override
   public void write(int b) throws IOException
   {
      write(new byte[] { (byte) b }, 0, 1);
   }

   @Override
   public void write(byte[] b, int off, int len) throws IOException
   {
      if (memory != null && memory.size() + len > memorySize)
      {
         file = File.createTempFile("jfo", ".tmp");
         file.deleteOnExit();
         out = new FileOutputStream(file);
         memory.writeTo(out);
         memory = null;
      }
      out.write(b, off, len);
   }

   @Override
   public void close() throws IOException
   {
      out.close();
   }

   /** Returns a stream over all bytes written so far. */
   public InputStream inputStream() throws IOException
   {
      if (memory != null)
      {
         return new ByteArrayInputStream(memory.toByteArray());
      }
      return Files.newInputStream(file.toPath());
   }

   /** Frees the memory and deletes the file. */
   public void dispose()
   {
      memory = null;
      if (file != null)
      {
         try
         {
            out.close();
         }
         catch (IOException e)
         {
            // the file goes anyway
         }
         file.delete();
         file = null;
      }
   }
}
