/*
 * Shows the version text and the licence state in two labels, refreshed by updateFields;
 * updateConfiguration does nothing because nothing here is editable.
 */
package de.vc.jfo.gui.config;

import de.vc.jfo.env.Environment;
import de.vc.jfo.gui.Resources;

import javax.swing.JLabel;

/**
 * Core card, read-only: the version text and the licence state.
 */
public class CoreConfigPanel extends FormPanel
{
   JLabel version = new JLabel();
   JLabel licence = new JLabel();

   public CoreConfigPanel()
   {
      addRow("label.version", version);
      addRow("label.licence", licence);
   }

   public void updateFields()
   {
      version.setText(Environment.instance().getFullVersionText());
      // The resource key becomes "licensed.true" or "licensed.false".
      licence.setText(Resources.getResource("licensed." + Environment.instance().isLicensed()));
   }

   public void updateConfiguration()
   {
   }
}
