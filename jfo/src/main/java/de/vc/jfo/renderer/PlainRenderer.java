/*
 * Outputs the FO itself: an FO stream is copied unchanged to the output, and a Document is
 * serialised with its writeTo.
 */
package de.vc.jfo.renderer;

import de.vc.io.StreamUtil;
import de.vc.jfo.Document;

import java.io.InputStream;
import java.io.OutputStream;

/** Writes the FO document itself. */
public class PlainRenderer extends Renderer
{
   public OutputFormat[] getSupportedOutputFormats()
   {
      return new OutputFormat[] {OutputFormat.XSL_FO};
   }

   public String getDisplayName()
   {
      return "XSL-FO";
   }

   protected void doRender(InputStream foStream, OutputStream outStream, OutputFormat format) throws Exception
   {
      // A null output stream turns rendering into a no-op instead of an error.
      if (outStream != null)
      {
         StreamUtil.pipe(foStream, outStream);
      }
   }

   protected void doRender(Document document, OutputStream outStream, OutputFormat format) throws Exception
   {
      if (outStream != null)
      {
         document.writeTo(outStream);
      }
   }
}
