/*
 * Shows the RTF import's text settings from JFOConfig's RTF2FOConfig in a form of two check boxes,
 * a choice list and two colour buttons. updateFields copies the configuration into the controls,
 * and updateConfiguration writes the control states back, so edits reach the configuration only
 * when the latter is called. Both methods fetch the configuration anew on each call. The two
 * colours are held as the buttons' backgrounds.
 */
package de.vc.jfo.gui.config;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOConfig;
import de.vc.jfo.gui.Resources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;

/**
 * Text card: language support, symbol bullets and how tracked changes are shown.
 */
public class RTF2FOTextCfgPanel extends FormPanel
{
   JCheckBox languageSupport = new JCheckBox();
   JCheckBox symbolBullet = new JCheckBox();
   // The item index is the policy constant of RTF2FOConfig.
   JComboBox trackChanges = new JComboBox(new String[] {
      Resources.getResource("trackChanges.final"), Resources.getResource("trackChanges.markup")});
   ColorButton deletedColor = new ColorButton();
   ColorButton revisedColor = new ColorButton();

   public RTF2FOTextCfgPanel()
   {
      addRow("label.languageSupport", languageSupport);
      addRow("label.forceSymbolBullet", symbolBullet);
      addRow("label.trackChanges", trackChanges);
      addRow("label.deletedColor", deletedColor);
      addRow("label.revisedColor", revisedColor);
   }

   public void updateFields()
   {
      RTF2FOConfig c = JFOConfig.instance().getRTF2FOConfig();
      languageSupport.setSelected(c.isEnableLanguageSupport());
      symbolBullet.setSelected(c.isForceSymbolBullet());
      // The stored policy is used directly as the list index, so only 0 and 1 are accepted; any
      // other value makes setSelectedIndex throw.
      trackChanges.setSelectedIndex(c.getTrackChangesPolicy());
      deletedColor.setBackground(c.getTrackChangesDeletedColor());
      revisedColor.setBackground(c.getTrackChangesRevisedColor());
   }

   public void updateConfiguration()
   {
      RTF2FOConfig c = JFOConfig.instance().getRTF2FOConfig();
      c.setEnableLanguageSupport(languageSupport.isSelected());
      c.setForceSymbolBullet(symbolBullet.isSelected());
      c.setTrackChangesPolicy(trackChanges.getSelectedIndex());
      // The colours are read back from the button backgrounds, which updateFields set and a
      // chooser click may have changed.
      c.setTrackChangesDeletedColor(deletedColor.getBackground());
      c.setTrackChangesRevisedColor(revisedColor.getBackground());
   }

   /** Button showing a colour as its background; a click picks another. */
   static class ColorButton extends JButton implements ActionListener
   {
      ColorButton()
      {
         // The blank label only gives the button a width; the colour itself is shown by the
         // background.
         super("      ");
         addActionListener(this);
      }

      public void actionPerformed(ActionEvent e)
      {
         // Opens a modal chooser preset to the current colour; it returns null when cancelled, and
         // then the colour stays unchanged.
         Color c = JColorChooser.showDialog(this, null, getBackground());
         if (c != null)
            setBackground(c);
      }
   }
}
