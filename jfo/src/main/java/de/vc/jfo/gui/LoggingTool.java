/*
 * Shows a LoggingPanel in a scroll pane that fills the tab, with only the about button in the
 * toolbar.
 */
package de.vc.jfo.gui;

import de.vc.util.log.LoggingPanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * Logging tab: shows every message of the program's logs.
 */
public class LoggingTool extends SubTool
{
   LoggingPanel loggingPanel = new LoggingPanel();

   public LoggingTool()
   {
      getToolbar().add(getToolbar().buttonAbout);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new JScrollPane(loggingPanel), BorderLayout.CENTER);
   }
}
