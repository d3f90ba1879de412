package de.vc.util.log;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * Read-only text pane showing the messages of LoggingPanelLogFactory's logs, warnings and worse in red.
 */
public class LoggingPanel extends JTextPane
{
   private int lastLoggedLevel;

   public LoggingPanel()
   {
      setEditable(false);
   }

   /** Receives the messages once its window is open, so no insert races the window's layout. */
   public void addNotify()
   {
      super.addNotify();
      Window w = SwingUtilities.getWindowAncestor(this);
      if (w != null)
         w.addWindowListener(new WindowAdapter()
         {
            public void windowOpened(WindowEvent e)
            {
               LoggingPanelLogFactory.setPanel(LoggingPanel.this);
            }
         });
   }

   /** @return the SimpleLog level (1 trace .. 6 fatal) of the last message shown */
   public int getLastLoggedLevel()
   {
      return lastLoggedLevel;
   }

   /** Appends text; the level is set first for document listeners. */
   void append(int level, String text)
   {
      lastLoggedLevel = level;
      SimpleAttributeSet a = new SimpleAttributeSet();
      if (level >= SimpleLog.LOG_LEVEL_WARN)
         StyleConstants.setForeground(a, Color.red);
      try
      {
         getDocument().insertString(getDocument().getLength(), text, a);
      }
      catch (BadLocationException e)
      {
      }
   }
}
