/*
 * Edits the compatibility mode of the shared RTF2FO configuration: updateFields loads it into the
 * combo box, and updateConfiguration writes the selection back.
 */
package de.vc.jfo.gui.config;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;

import javax.swing.JComboBox;

/**
 * RTF2FO card: the compatibility mode (the formatter the FO is written for).
 */
public class RTF2FOConfigPanel extends FormPanel
{
   JComboBox mode = new JComboBox(RTF2FOCompatibilityMode.modes());

   public RTF2FOConfigPanel()
   {
      addRow("label.compatibilityMode", mode);
   }

   public void updateFields()
   {
      // A configured mode that is not among the offered modes leaves the selection unchanged.
      mode.setSelectedItem(JFOConfig.instance().getRTF2FOConfig().getCompatibilityMode());
   }

   public void updateConfiguration()
   {
      JFOConfig.instance().getRTF2FOConfig().setCompatibilityMode((RTF2FOCompatibilityMode) mode.getSelectedItem());
   }
}
