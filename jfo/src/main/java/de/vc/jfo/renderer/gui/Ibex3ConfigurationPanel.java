/*
 * Edits three renderer settings: the config file path, the priority and a logging flag.
 * updatePanel loads them from a Configuration, falling back to an empty path,
 * Renderer.DEFAULT_PRIORITY and true. updateConfiguration stores them back as strings.
 */
package de.vc.jfo.renderer.gui;

import de.vc.config.Configuration;
import de.vc.config.ConfigurationException;
import de.vc.jfo.gui.EntityConfigurationPanel;
import de.vc.jfo.renderer.Renderer;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the Ibex 3 renderer's configuration: its config file, priority and logging.
 */
public class Ibex3ConfigurationPanel extends EntityConfigurationPanel
{
   JTextField configFile = new JTextField(30);
   /**
    * Priorities range from -999 to 9999 in steps of one, starting at the default.
    */
   JSpinner priority = new JSpinner(new SpinnerNumberModel(Renderer.DEFAULT_PRIORITY, -999, 9999, 1));
   JCheckBox useJFOLogging = new JCheckBox();

   public Ibex3ConfigurationPanel()
   {
      addRow("label.configFile", configFile);
      addRow("label.priority", priority);
      addRow("label.useJFOLogging", useJFOLogging);
   }

   public void updatePanel(Configuration c)
   {
      configFile.setText(c.getString(Renderer.XML_ATTR_CONFIG_FILE, ""));
      try
      {
         priority.setValue(c.getInteger(Renderer.XML_ATTR_PRIORTIY, Renderer.DEFAULT_PRIORITY));
      }
      catch (ConfigurationException e)
      {
         // A priority that cannot be read as an integer shows the default instead of failing the
         // panel.
         priority.setValue(Renderer.DEFAULT_PRIORITY);
      }
      useJFOLogging.setSelected(c.getBoolean(Renderer.XML_ATTR_USE_JFO_LOGGING, true));
   }

   public void updateConfiguration(Configuration c)
   {
      c.set(Renderer.XML_ATTR_CONFIG_FILE, configFile.getText().trim());
      // The spinner value is stored as its decimal text, e.g. 5 becomes "5".
      c.set(Renderer.XML_ATTR_PRIORTIY, priority.getValue().toString());
      // The flag is stored as "true" or "false".
      c.set(Renderer.XML_ATTR_USE_JFO_LOGGING, String.valueOf(useJFOLogging.isSelected()));
   }
}
