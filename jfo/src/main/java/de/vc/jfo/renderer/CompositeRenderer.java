package de.vc.jfo.renderer;

import de.vc.jfo.Document;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders each format with the registered renderer of the highest priority that supports it.
 */
public class CompositeRenderer extends Renderer
{
   private final List<Renderer> renderers = new ArrayList<Renderer>();

   /**
    * Adds <code>list</code> to the renderers to choose from.
    */
   public void register(List<Renderer> list)
   {
      renderers.addAll(list);
   }

   /**
    * @return the registered renderer of the highest priority supporting <code>format</code>
    *         (the first one registered on equal priority), or null.
    */
   public Renderer getRenderer(OutputFormat format)
   {
      Renderer best = null;
      for (Renderer r : renderers)
      {
         if (r.supportsFormat(format) && (best == null || best.getPriority() < r.getPriority()))
         {
            best = r;
         }
      }
      return best;
   }

   public OutputFormat[] getSupportedOutputFormats()
   {
      Set<OutputFormat> formats = new LinkedHashSet<OutputFormat>();
      for (Renderer r : renderers)
      {
         for (OutputFormat f : r.getSupportedOutputFormats())
         {
            formats.add(f);
         }
      }
      return formats.toArray(new OutputFormat[formats.size()]);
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
