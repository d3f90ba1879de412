/*
 * Picks one registered renderer for each output format and forwards every render call to it. The
 * advertised formats are the union of the registered renderers' formats, with duplicates removed.
 * Before a call is forwarded, a printer job factory set on this renderer is passed on to the
 * chosen one.
 */
package de.vc.jfo.renderer;

import de.vc.jfo.Document;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Renders each format with the registered renderer of the highest priority that supports it. */
public class CompositeRenderer extends Renderer
{
   private final List<Renderer> renderers = new ArrayList<>();

   /** Adds the renderers to choose from. */
   public void register(List<Renderer> list)
   {
      renderers.addAll(list);
   }

   /** @return the first registered renderer of the highest priority supporting the format, or null */
   public Renderer getRenderer(OutputFormat format)
   {
      Renderer best = null;
      for (Renderer r : renderers)
      {
         // Only a strictly higher priority replaces the pick, so ties go to the earliest
         // registered: priorities 5, 7, 7 in that order choose the second renderer.
         if (r.supportsFormat(format) && (best == null || best.getPriority() < r.getPriority()))
         {
            best = r;
         }
      }
      return best;
   }

   public OutputFormat[] getSupportedOutputFormats()
   {
      return renderers.stream().flatMap(r -> Arrays.stream(r.getSupportedOutputFormats())).distinct().toArray(OutputFormat[]::new);
   }

   public String getDisplayName()
   {
      return "Composite renderer";
   }

   protected void doRender(InputStream foStream, OutputStream outStream, OutputFormat format) throws Exception
   {
      delegate(format).render(foStream, outStream, format);
   }

   protected void doRender(Document document, OutputStream outStream, OutputFormat format) throws Exception
   {
      delegate(format).render(document, outStream, format);
   }

   private Renderer delegate(OutputFormat format)
   {
      Renderer r = getRenderer(format);
      if (r == null)
      {
         // With no matching renderer the format is logged and an exception thrown, so nothing is
         // written.
         logUnsupportedFormat(format);
         throw new IllegalArgumentException("No renderer for " + format);
      }
      if (getPrinterJobFactory() != null)
      {
         r.setPrinterJobFactory(getPrinterJobFactory());
      }
      return r;
   }
}
