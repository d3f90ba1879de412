package de.vc.jfo.gui.config;

import de.vc.jfo.gui.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Card of the preferences: rows of a label and a field, kept at the top of the card.
 */
public class FormPanel extends JPanel
{
   private JPanel form = new JPanel(new GridBagLayout());
   private int rows;

   public FormPanel()
   {
      super(new BorderLayout());
      form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      add(form, BorderLayout.NORTH);
   }

   /** Adds a row: the text of the resource key and the field beside it. */
   public void addRow(String key, Component field)
   {
      form.add(new JLabel(Resources.getResource(key)), new GridBagConstraints(0, rows, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 12), 0, 0));
      form.add(field, new GridBagConstraints(1, rows++, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 4), 0, 0));
   }
}
