package de.vc.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.LogFactoryImpl;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * commons-logging factory whose logs write like SimpleLog (to System.err) and also show each
 * message in the LoggingPanel. Messages logged before the panel is set are kept and shown then.
 */
public class LoggingPanelLogFactory extends LogFactoryImpl
{
   private static LoggingPanel panel;
   private static final List<Object[]> pending = new ArrayList<Object[]>();

   /** Makes p the panel that shows the messages, beginning with those kept so far. */
   static synchronized void setPanel(LoggingPanel p)
   {
      panel = p;
      for (Object[] m : pending)
         publish((Integer) m[0], (String) m[1]);
      pending.clear();
   }

   /** Appends text of the SimpleLog level to the panel on the event thread. */
   static synchronized void publish(int level, String text)
   {
      final LoggingPanel p = panel;
      if (p == null)
         pending.add(new Object[] {level, text});
      else
         SwingUtilities.invokeLater(() -> p.append(level, text));
   }

   protected Log newInstance(String name)
   {
      return new PanelLog(name);
   }

   /** SimpleLog that also passes each message, with its stack trace, to the panel. */
   static class PanelLog extends SimpleLog
   {
      private static final String[] LEVELS = {"", "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL"};

      PanelLog(String name)
      {
         super(name);
      }

      protected void log(int type, Object message, Throwable t)
      {
         super.log(type, message, t);
         StringWriter w = new StringWriter();
         w.write("[" + LEVELS[type] + "] " + logName.substring(logName.lastIndexOf('.') + 1)
                 + " - " + message + "\n");
         if (t != null)
            t.printStackTrace(new PrintWriter(w));
         publish(type, w.toString());
      }
   }
}
