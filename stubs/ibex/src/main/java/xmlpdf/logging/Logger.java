// Stand-in for the Ibex API that Ibex3Renderer calls.
package xmlpdf.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The one global logger; it hands each record to every registered handler. */
public class Logger
{
   private static final Logger INSTANCE = new Logger();
   private final List<Handler> handlers = new CopyOnWriteArrayList<>();

   public static Logger getLogger()
   {
      return INSTANCE;
   }

   public void clearHandlers()
   {
      handlers.clear();
   }

   public void addHandler(Handler handler)
   {
      handlers.add(handler);
   }

   public void publish(LogRecord record)
   {
      for (Handler h : handlers)
      {
         h.publish(record);
      }
   }
}
