/*
 * Offers a fixed list of line-height choices in a combo box and converts between the selected text
 * and the integer codes defined by FontMapper. The constructor stores the mode, which picks the
 * keyword entries, and fills the list. getValue and setValue then translate in opposite
 * directions: keywords map to FontMapper constants, and every other value maps to or from a
 * percentage string such as "120%".
 */
package de.vc.jfo.gui;

import de.vc.jfo.tools.FontMapper;

import javax.swing.JComboBox;

public class LineHeightChooser extends JComboBox
{
   /**
    * Selects which keyword entries are listed and which FontMapper constants getValue and setValue
    * map them to.
    */
   public static final int MODE_LINE_HEIGHT_CORRECTION = 0;
   public static final int MODE_FONT_LINE_HEIGHT = 1;

   private int mode;
   private boolean isRuleEntry;
   private String textAuto = "<auto>";
   private String textEnabled = "<enabled>";
   private String textDisabled = "<disabled>";
   private String textJavaMetrics = "<java-metrics>";

   public LineHeightChooser(int mode, boolean isRuleEntry)
   {
      this.mode = mode;
      this.isRuleEntry = isRuleEntry;
      equip();
   }

   public int getMode()
   {
      return mode;
   }

   /**
    * A null selection counts as auto. Keywords map to the constants of the current mode, and any
    * other entry is read as a percentage by dropping its last character, so "120%" gives 120.
    */
   public int getValue()
   {
      String v = (String) getSelectedItem();
      switch(mode)
      {
         case MODE_LINE_HEIGHT_CORRECTION:
            if (v == null || v.equals(textAuto))
               return(FontMapper.LINE_HEIGHT_CORRECTION_AUTO);
            if (v.equals(textDisabled))
               return(FontMapper.LINE_HEIGHT_CORRECTION_DISABLED);
            if (v.equals(textEnabled))
               return(FontMapper.LINE_HEIGHT_CORRECTION_ENABLED);
            else
               break;
         case MODE_FONT_LINE_HEIGHT:
            if (v == null || v.equals(textAuto))
               return(FontMapper.FONT_LINE_HEIGHT_AUTO);
            if (v.equals(textDisabled))
               return(FontMapper.FONT_LINE_HEIGHT_DISABLED);
            if (v.equals(textJavaMetrics))
               return(FontMapper.FONT_LINE_HEIGHT_JAVA_FONT_METRICS);
            else
               break;
      }
      return(Integer.parseInt(v.substring(0, v.length() - 1)));
   }

   /**
    * Keyword constants select their keyword entry; any other number becomes a percentage string,
    * so 150 selects "150%". Unless the box is editable, JComboBox ignores an item that is not in
    * the list, so a number outside 80 to 200 leaves the selection unchanged.
    */
   public void setValue(int lineHeight)
   {
      switch(mode)
      {
         case MODE_LINE_HEIGHT_CORRECTION:
            switch(lineHeight)
            {
               case FontMapper.LINE_HEIGHT_CORRECTION_AUTO:
                  setSelectedItem(textAuto);
                  break;
               case FontMapper.LINE_HEIGHT_CORRECTION_DISABLED:
                  setSelectedItem(textDisabled);
                  break;
               case FontMapper.LINE_HEIGHT_CORRECTION_ENABLED:
                  setSelectedItem(textEnabled);
                  break;
               default:
                  setSelectedItem(lineHeight + "%");
                  break;
            }
            break;
         case MODE_FONT_LINE_HEIGHT:
            switch(lineHeight)
            {
               case FontMapper.FONT_LINE_HEIGHT_AUTO:
                  setSelectedItem(textAuto);
                  break;
               case FontMapper.FONT_LINE_HEIGHT_DISABLED:
                  setSelectedItem(textDisabled);
                  break;
               case FontMapper.FONT_LINE_HEIGHT_JAVA_FONT_METRICS:
                  setSelectedItem(textJavaMetrics);
                  break;
               default:
                  setSelectedItem(lineHeight + "%");
                  break;
            }
            break;
      }
   }

   private void equip()
   {
      // Clearing first keeps the entries from doubling if the list is filled again. "<auto>" is
      // added first, so it becomes the initial selection.
      removeAllItems();
      addItem(textAuto);
      switch(mode)
      {
         case MODE_LINE_HEIGHT_CORRECTION:
            addItem(textDisabled);
            addItem(textEnabled);
            break;
         case MODE_FONT_LINE_HEIGHT:
            addItem(textDisabled);
            addItem(textJavaMetrics);
            break;
      }
      // Adds 121 entries, from 80% to 200% in steps of one percent.
      for (int i=80; i<=200; i++)
         addItem(i + "%");
   }
}
