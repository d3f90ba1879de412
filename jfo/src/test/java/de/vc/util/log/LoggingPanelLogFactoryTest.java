/*
 * Checks that LoggingPanelLogFactory keeps messages logged before a panel exists and writes them
 * once setPanel is called. It also checks that the panel's last logged level is already set
 * whenever text is inserted into its document.
 */
package de.vc.util.log;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.Test;

class LoggingPanelLogFactoryTest
{
   /** A message waits for the panel; each level is set before its text is inserted. */
   @Test
   void routesMessagesWithTheirLevelToThePanel() throws Exception
   {
      LoggingPanelLogFactory factory = new LoggingPanelLogFactory();
      // This message is logged before any panel exists.
      factory.getInstance(getClass()).info("starting");
      LoggingPanel panel = new LoggingPanel();
      List<Integer> levels = new ArrayList<Integer>();
      panel.getDocument().addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e)
         {
            // The panel's last logged level is read at each insert, so each entry shows the level
            // in force when its text arrived.
            levels.add(panel.getLastLoggedLevel());
         }
         public void removeUpdate(DocumentEvent e) { }
         public void changedUpdate(DocumentEvent e) { }
      });
      LoggingPanelLogFactory.setPanel(panel);
      factory.getInstance("x").warn("careful");
      // Waiting on an empty task lets the Swing events queued before it run first.
      SwingUtilities.invokeAndWait(() -> { });
      // info records as 3 and warn as 4, in the order they were logged.
      assertEquals(List.of(3, 4), levels);
      assertTrue(panel.getText().matches("(?s).*starting.*careful.*"), panel.getText());
   }
}
