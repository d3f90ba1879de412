package de.vc.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers. */
public final class StreamUtil
{
   private StreamUtil()
   {
   }

   /** Copies everything from in to out and closes neither; returns the number of bytes. */
   public static long pipe(InputStream in, OutputStream out) throws IOException
   {
      return in.transferTo(out);
   }
}
