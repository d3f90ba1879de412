package de.vc.jfo.renderer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** Runs against the Ibex stand-in (stubs/ibex), which formats with FOP 2. */
class Ibex3RendererTest
{
   @Test
   void rendersPdfAndForwardsMessagesToTheJfoLog() throws Exception
   {
      String fo = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
            + "<fo:simple-page-master master-name='p'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
            + "<fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
            + "<fo:block>Hello</fo:block></fo:flow></fo:page-sequence></fo:root>";
      // the JFO log is commons-logging over java.util.logging here
      List<String> messages = new CopyOnWriteArrayList<String>();
      Handler h = new Handler()
      {
         public void publish(LogRecord r)
         {
            messages.add(r.getMessage());
         }

         public void flush()
         {
         }

         public void close()
         {
         }
      };
      Logger jul = Logger.getLogger(Ibex3Renderer.class.getName());
      jul.addHandler(h);
      try
      {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         new Ibex3Renderer().render(new ByteArrayInputStream(fo.getBytes("UTF-8")), out, OutputFormat.PDF);
         assertTrue(out.toString("ISO-8859-1").startsWith("%PDF"));
         assertTrue(messages.contains("rendering"), messages.toString());
      }
      finally
      {
         jul.removeHandler(h);
      }
   }
}
