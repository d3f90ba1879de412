/*
 * Sets widgets on each configuration panel and pushes them into the global JFOConfig with
 * updateConfiguration. It then saves and reloads the file, pulls the values back with
 * updateFields, and checks the widgets.
 */
package de.vc.jfo.gui.config;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.JFOConfigTest;
import de.vc.jfo.env.RTF2FOCompatibilityMode;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesRoundTripTest
{
   @Test
   void settingsSurviveSaveAndLoad(@TempDir Path dir) throws Exception
   {
      File file = dir.resolve("jfo-config.xml").toFile();
      try
      {
         RTF2FOConfigPanel mode = new RTF2FOConfigPanel();
         RTF2FOTextCfgPanel text = new RTF2FOTextCfgPanel();
         RTF2FOImageCfgPanel images = new RTF2FOImageCfgPanel();
         RTF2FOErrorCfgPanel errors = new RTF2FOErrorCfgPanel();
         mode.mode.setSelectedItem(RTF2FOCompatibilityMode.FOP_0205);
         text.trackChanges.setSelectedIndex(1);
         text.deletedColor.setBackground(Color.green);
         // The surrounding spaces do not survive the round trip, so the field reads back as img.
         images.imageDir.setText(" img ");
         errors.headerOverflow.setSelected(true);
         mode.updateConfiguration();
         text.updateConfiguration();
         images.updateConfiguration();
         errors.updateConfiguration();
         JFOConfig.instance().saveTo(file);

         assertTrue(JFOConfig.loadFrom(file.toURI().toURL()));
         // updateFields runs after the load, so the panels show the reloaded configuration.
         mode.updateFields();
         text.updateFields();
         images.updateFields();
         errors.updateFields();
         assertEquals(RTF2FOCompatibilityMode.FOP_0205, mode.mode.getSelectedItem());
         assertEquals(1, text.trackChanges.getSelectedIndex());
         assertEquals(Color.green, text.deletedColor.getBackground());
         assertEquals("img", images.imageDir.getText());
         assertTrue(errors.headerOverflow.isSelected());
      }
      finally
      {
         // Resets the global configuration even when an assertion fails, so later tests start from
         // the defaults.
         JFOConfigTest.restoreDefaults();
      }
   }
}
