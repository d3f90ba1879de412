package de.vc.jfo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vc.jfo.renderer.OutputFormat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterPanelTest
{
   @TempDir
   Path dir;

   private String convert(String input, OutputFormat format, File out) throws Exception
   {
      File in = dir.resolve("in.rtf").toFile();
      Files.writeString(in.toPath(), input);
      ConverterPanel panel = new ConverterPanel();
      panel.rtfFile.setText(in.getPath());
      panel.formats.setSelectedItem(format);
      panel.outputFile.setText(out.getPath());
      return panel.conversion().get();
   }

   @Test
   void convertsRtfToPdf() throws Exception
   {
      File out = dir.resolve("out.pdf").toFile();
      String message = convert("{\\rtf1\\ansi Hello}", OutputFormat.PDF, out);
      assertTrue(message.startsWith("Converted"), message);
      assertEquals("%PDF", new String(Files.readAllBytes(out.toPath()), 0, 4, "US-ASCII"));
   }

   /** A file that is not RTF fails and leaves neither the output nor a temporary file. */
   @Test
   void failureWritesNothing() throws Exception
   {
      File out = dir.resolve("out.fo").toFile();
      String message = convert("plain text", OutputFormat.XSL_FO, out);
      assertTrue(message.contains("not a RTF stream"), message);
      assertFalse(out.exists());
      assertEquals(1, dir.toFile().list().length);
   }
}
