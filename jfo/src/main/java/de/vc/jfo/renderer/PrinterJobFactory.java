package de.vc.jfo.renderer;

import java.awt.print.PrinterJob;

/** Creates the printer jobs of a {@link Renderer} in place of the system default. */
public interface PrinterJobFactory
{
   /** @return a printer job, or null. */
   PrinterJob createPrinterJob();
}
