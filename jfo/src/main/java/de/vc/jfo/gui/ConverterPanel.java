/*
 * Lets the user convert an RTF file into a chosen format with a chosen renderer. updateChoices
 * fills the format list, and formatChanged then refills the renderer list for the selected format,
 * keeping the renderers array in the same order as the names shown. A start click runs conversion
 * on the event thread to capture the files, format and renderer. The returned supplier then runs
 * convert on a worker thread. convert imports the RTF, writes into a temporary file beside the
 * output and moves it over the output. The format and renderer names are kept in the user session
 * and restored here.
 */
package de.vc.jfo.gui;

import de.vc.jfo.Document;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.renderer.Renderer;
import de.vc.jfo.renderer.RendererFactory;
import de.vc.jfo.rtf.RTFImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComboBox;

/**
 * Convert tab: renders an RTF file with the chosen renderer into the chosen format and file.
 */
public class ConverterPanel extends SubTool
{
   JComboBox<OutputFormat> formats = new JComboBox<OutputFormat>();
   JComboBox<String> rendererNames = new JComboBox<String>();
   /** The renderers for the chosen format, in the order of rendererNames. */
   private Renderer[] renderers = new Renderer[0];

   public ConverterPanel()
   {
      initForm("convert", "convert.rtf-file", "convert.output-file");
      addRow("convert.format", formats, null);
      addRow("label.renderer", rendererNames, null);
      addStartButton("convert.start", this::conversion);
      // The listener is added before the lists are filled, so filling the format list can also run
      // formatChanged, which skips the case of no selected format.
      formats.addActionListener(e -> formatChanged());
      updateChoices(OutputFormat.forDisplayName(sessionValue("format")), sessionValue("renderer"));
   }

   /** Offers XSL-FO and the renderers' file formats; selects format and renderer if offered. */
   private void updateChoices(OutputFormat format, String renderer)
   {
      List<OutputFormat> list = new ArrayList<OutputFormat>();
      // XSL-FO is offered first even when no renderer supports it, because convert writes it
      // directly when no renderer is chosen.
      list.add(OutputFormat.XSL_FO);
      for (OutputFormat f : RendererFactory.instance().getSupportedOutputFormats())
         if (f.isFileOutput() && !list.contains(f) && !f.equals(OutputFormat.XSL_STYLESHEET))
            list.add(f);
      list.sort(Comparator.comparing(OutputFormat::getDisplayName));
      formats.removeAllItems();
      for (OutputFormat f : list)
         formats.addItem(f);
      // The earlier format is reselected only if it is still offered; otherwise the first item
      // added, which is the first in sorted order, stays selected.
      if (list.contains(format))
         formats.setSelectedItem(format);
      // Refills the renderer list for the format that is now selected, so the saved renderer name
      // below is looked up among the right renderers.
      formatChanged();
      if (renderer != null)
         rendererNames.setSelectedItem(renderer);
   }

   /** Offers the renderers of the chosen format, highest priority first, and adapts the suffix. */
   private void formatChanged()
   {
      OutputFormat f = getOutputFormat();
      if (f == null)
         return;
      renderers = RendererFactory.instance().getRenderers(f);
      // Sorts by descending priority: for priorities 5 and 10 the order is 10, 5. The names are
      // added in this same order, so index i of rendererNames is renderers[i], which conversion
      // relies on.
      Arrays.sort(renderers, Comparator.comparing(Renderer::getPriority).reversed());
      rendererNames.removeAllItems();
      for (Renderer r : renderers)
         rendererNames.addItem(r.getDisplayName());
      String out = outputFile.getText();
      // An empty output path stays empty. Otherwise its suffix is replaced: "out/report.fo"
      // becomes "out/report.pdf" for a format whose suffix is pdf.
      if (out.length() > 0)
         outputFile.setText(withSuffix(out, f));
   }

   @Override
   void onMakeVisible()
   {
      super.onMakeVisible();
      // Rebuilds both lists each time the tab is shown, keeping the current format and renderer if
      // they are still offered.
      updateChoices(getOutputFormat(), (String) rendererNames.getSelectedItem());
   }

   @Override
   OutputFormat getOutputFormat()
   {
      return (OutputFormat) formats.getSelectedItem();
   }

   /** Captures the current choices and returns the conversion, which returns its message. */
   Supplier<String> conversion()
   {
      File rtf = file(rtfFile);
      File out = file(outputFile);
      OutputFormat format = getOutputFormat();
      // An index of -1 (no renderer listed) yields a null renderer, which convert accepts only for
      // XSL-FO.
      int i = rendererNames.getSelectedIndex();
      Renderer renderer = i >= 0 ? renderers[i] : null;
      // The values are captured before the worker thread starts, so later changes in the form do
      // not affect a running conversion; report rejects null files.
      return () -> report(rtf, out, () -> convert(rtf, format, renderer, out),
            "Converted " + rtf + " to " + out, "Conversion of " + rtf + " failed: ");
   }

   /** Imports rtf and renders it into out (XSL-FO directly if renderer is null), untouched on failure. */
   private static void convert(File rtf, OutputFormat format, Renderer renderer, File out) throws Exception
   {
      if (renderer == null && format != OutputFormat.XSL_FO)
         throw new IOException("No renderer for " + format);
      RTFImporter importer = new RTFImporter();
      // A renderer's preferred compatibility mode overrides the importer's configured one; a null
      // mode keeps the configured one.
      RTF2FOCompatibilityMode mode = renderer == null ? null : renderer.getPreferredRTF2FOCompatibilityMode();
      if (mode != null)
         importer.getConfiguration().setCompatibilityMode(mode);
      Document document;
      try (InputStream in = new FileInputStream(rtf))
      {
         document = importer.importDocument(in, rtf.getParent());
      }

      // The temporary file is made in the output's directory, so the output is replaced only by a
      // finished file and is left as it was if rendering fails.
      File temp = File.createTempFile("jfo", ".tmp", out.getParentFile());
      try
      {
         if (renderer != null)
            renderer.render(document, temp, format);
         else
            try (OutputStream os = new FileOutputStream(temp))
            {
               document.writeTo(os);
            }
         Files.move(temp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      finally
      {
         // After a successful move the temporary file no longer exists and the delete has no
         // effect; after a failure it removes the partial file.
         temp.delete();
      }
   }

   @Override
   void storeSessionProps()
   {
      super.storeSessionProps();
      // Both values are stored as text and read back by the constructor and updateChoices.
      keepSessionValue("format", formats.getSelectedItem());
      keepSessionValue("renderer", rendererNames.getSelectedItem());
   }
}
