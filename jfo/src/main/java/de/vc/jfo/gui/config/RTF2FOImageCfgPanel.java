/*
 * Edits the default image directory of the shared RTF2FO configuration through a text field with a
 * browse button. updateFields shows the stored value. updateConfiguration stores the trimmed text,
 * with a blank field stored as null. Browsing only fills the field; nothing is stored until
 * updateConfiguration runs.
 */
package de.vc.jfo.gui.config;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.gui.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Images card: the directory of the imported pictures (blank for the default).
 */
public class RTF2FOImageCfgPanel extends FormPanel implements ActionListener
{
   JTextField imageDir = new JTextField(30);
   JButton browse = new JButton(Resources.getResource("button.browse"));

   public RTF2FOImageCfgPanel()
   {
      Box row = Box.createHorizontalBox();
      row.add(imageDir);
      row.add(browse);
      addRow("label.defaultImageDir", row);
      browse.addActionListener(this);
   }

   public void updateFields()
   {
      imageDir.setText(JFOConfig.instance().getRTF2FOConfig().getDefaultImageDir());
   }

   public void updateConfiguration()
   {
      String dir = imageDir.getText().trim();
      // For example, "  " trims to "" and is stored as null, which selects the default directory.
      JFOConfig.instance().getRTF2FOConfig().setDefaultImageDir(dir.length() == 0 ? null : dir);
   }

   public void actionPerformed(ActionEvent e)
   {
      JFileChooser chooser = new JFileChooser(imageDir.getText());
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Cancelling the chooser leaves the field unchanged.
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
         imageDir.setText(chooser.getSelectedFile().getPath());
   }
}
