/*
 * Drives ConverterPanel without showing it: convert fills in its file fields and output format,
 * runs the conversion future and returns the status message.
 */
package de.vc.jfo.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.vc.jfo.renderer.OutputFormat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterPanelTest
{
   private static String convert(File in, String rtf, File out) throws Exception
   {
      Files.writeString(in.toPath(), rtf);
      ConverterPanel panel = new ConverterPanel();
      panel.rtfFile.setText(in.getPath());
      panel.formats.setSelectedItem(OutputFormat.PDF);
      panel.outputFile.setText(out.getPath());
      return panel.conversion().get();
   }

   @Test
   void convertsRtfToPdf(@TempDir Path dir) throws Exception
   {
      File in = dir.resolve("in.rtf").toFile(), out = dir.resolve("out.pdf").toFile();
      assertTrue(convert(in, "plain text", out).contains("not a RTF stream"));
      // The rejected input leaves no output file behind; in.rtf is the only file in the directory.
      assertEquals(1, dir.toFile().list().length);
      String message = convert(in, "{\\rtf1\\ansi Hello}", out);
      assertTrue(message.startsWith("Converted"), message);
      assertEquals("%PDF", new String(Files.readAllBytes(out.toPath()), 0, 4));
   }
}
