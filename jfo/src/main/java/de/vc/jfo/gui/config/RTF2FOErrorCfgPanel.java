/*
 * Mirrors five boolean workaround settings of the shared RTF2FO configuration in five check boxes.
 * updateFields copies each setting into its box, and updateConfiguration copies each box back, in
 * the same order. The configuration changes only when updateConfiguration is called, not when a
 * box is clicked.
 */
package de.vc.jfo.gui.config;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOConfig;

import javax.swing.JCheckBox;

/**
 * Errors card: the workarounds for faulty input.
 */
public class RTF2FOErrorCfgPanel extends FormPanel
{
   JCheckBox cellPadding = new JCheckBox();
   JCheckBox adjustHeader = new JCheckBox();
   JCheckBox headerOverflow = new JCheckBox();
   JCheckBox adjustFooter = new JCheckBox();
   JCheckBox footerOverflow = new JCheckBox();

   public RTF2FOErrorCfgPanel()
   {
      addRow("label.fixWordCellPadding", cellPadding);
      addRow("label.adjustHeaderHeight", adjustHeader);
      addRow("label.headerOverflowVisible", headerOverflow);
      addRow("label.adjustFooterHeight", adjustFooter);
      addRow("label.footerOverflowVisible", footerOverflow);
   }

   public void updateFields()
   {
      // The configuration is fetched from JFOConfig on each call, not cached in the panel.
      RTF2FOConfig c = JFOConfig.instance().getRTF2FOConfig();
      cellPadding.setSelected(c.isFixWordCellPaddingBug());
      adjustHeader.setSelected(c.isAdjustHeaderHeight());
      headerOverflow.setSelected(c.isHeaderOverflowVisible());
      adjustFooter.setSelected(c.isAdjustFooterHeight());
      footerOverflow.setSelected(c.isFooterOverflowVisible());
   }

   public void updateConfiguration()
   {
      // Writes into the same configuration object in place; adding a setting needs a box, a row
      // and a line in both methods.
      RTF2FOConfig c = JFOConfig.instance().getRTF2FOConfig();
      c.setFixWordCellPaddingBug(cellPadding.isSelected());
      c.setAdjustHeaderHeight(adjustHeader.isSelected());
      c.setHeaderOverflowVisible(headerOverflow.isSelected());
      c.setAdjustFooterHeight(adjustFooter.isSelected());
      c.setFooterOverflowVisible(footerOverflow.isSelected());
   }
}
