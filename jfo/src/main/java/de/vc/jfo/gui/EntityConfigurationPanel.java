package de.vc.jfo.gui;

import de.vc.config.Configuration;
import de.vc.jfo.gui.config.FormPanel;

/**
 * Card that edits the configuration of one registered entity, such as a renderer.
 */
public abstract class EntityConfigurationPanel extends FormPanel
{
   /** Writes the fields into c, which is changed in place. */
   public abstract void updateConfiguration(Configuration c);

   /** Shows the values of c in the fields. */
   public abstract void updatePanel(Configuration c);
}
