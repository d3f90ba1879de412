package de.vc.jfo.renderer;

import java.awt.print.PrinterJob;

/**
 * Creates the printer jobs a {@link Renderer} prints with, in place of the system default.
 */
public interface PrinterJobFactory
{
   /**
    * @return a printer job, or null if none can be created.
    */
   PrinterJob createPrinterJob();
}
