// Stand-in for the commercial Ibex formatter API (only what jfo's Ibex3Renderer calls); it formats with FOP 2.
package xslfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.model.EventSeverity;

import xmlpdf.logging.LogRecord;
import xmlpdf.logging.Logger;

/**
 * An FO document formatted to PDF; its messages go to the handlers of {@link Logger#getLogger()}.
 */
public class FODocument
{
   /**
    * Formats the FO read from <code>fo</code> and writes the PDF to <code>pdf</code>.
    */
   public void generate(InputStream fo, OutputStream pdf) throws Exception
   {
      Logger log = Logger.getLogger();
      log.publish(new LogRecord(LogRecord.INFO, "rendering"));
      FopFactory factory = FopFactory.newInstance(new File(".").toURI());
      FOUserAgent ua = factory.newFOUserAgent();
      // FOP's events become records: info 5, warning 6, error and fatal 7
      ua.getEventBroadcaster().addEventListener(e ->
      {
         EventSeverity s = e.getSeverity();
         int level = s == EventSeverity.INFO ? LogRecord.INFO : s == EventSeverity.WARN ? LogRecord.WARNING : LogRecord.ERROR;
         log.publish(new LogRecord(level, EventFormatter.format(e)));
      });
      Fop fop = factory.newFop(MimeConstants.MIME_PDF, ua, pdf);
      TransformerFactory.newInstance().newTransformer().transform(new StreamSource(fo), new SAXResult(fop.getDefaultHandler()));
   }
}
