// Stand-in for the Ibex API that Ibex3Renderer calls; it formats with FOP 2.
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

/** An FO document formatted to PDF; messages go to {@link Logger#getLogger()}. */
public class FODocument
{
   public void generate(InputStream fo, OutputStream pdf) throws Exception
   {
      Logger log = Logger.getLogger();
      log.publish(new LogRecord(LogRecord.INFO, "rendering"));
      FopFactory factory = FopFactory.newInstance(new File(".").toURI());
      FOUserAgent ua = factory.newFOUserAgent();
      // FOP's events become records; error and fatal give ERROR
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
