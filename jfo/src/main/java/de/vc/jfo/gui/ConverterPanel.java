package de.vc.jfo.gui;

import de.vc.jfo.Document;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.RTF2FOCompatibilityMode;
import de.vc.jfo.env.UserSession;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.renderer.Renderer;
import de.vc.jfo.renderer.RendererFactory;
import de.vc.jfo.rtf.RTFImporter;
import de.vc.swing.InfoDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Convert tab: imports an RTF file and renders it with the chosen renderer into the chosen
 * format and file. The last choices are kept in the user session.
 */
public class ConverterPanel extends SubTool
{
   static final String SESSION_PROPS_DOMAIN = "convert";

   JTextField rtfFile = new JTextField(30);
   JTextField outputFile = new JTextField(30);
   JComboBox<OutputFormat> formats = new JComboBox<OutputFormat>();
   JComboBox<String> rendererNames = new JComboBox<String>();
   JButton convertButton = new JButton(Resources.getResource("convert.start"));
   /** The renderers for the chosen format, in the order of rendererNames. */
   private Renderer[] renderers = new Renderer[0];

   public ConverterPanel()
   {
      getToolbar().add(getToolbar().buttonOpen);
      getToolbar().addSeparator();
      getToolbar().add(getToolbar().buttonAbout);
      getContentPane().setLayout(new GridBagLayout());
      JButton rtfButton = new JButton("...");
      JButton outButton = new JButton("...");
      row(0, "convert.rtf-file", rtfFile, rtfButton);
      row(1, "convert.format", formats, null);
      row(2, "convert.renderer", rendererNames, null);
      row(3, "convert.output-file", outputFile, outButton);
      getContentPane().add(convertButton, new GridBagConstraints(1, 4, 1, 1, 0, 1,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 4, 4, 4), 0, 0));

      rtfButton.addActionListener(e -> executeAction("open"));
      outButton.addActionListener(e -> chooseOutputFile());
      formats.addActionListener(e -> formatChanged());
      convertButton.addActionListener(e -> startConversion());

      UserSession s = UserSession.instance();
      rtfFile.setText(text(s.getProperty(SESSION_PROPS_DOMAIN, "rtf-file")));
      outputFile.setText(text(s.getProperty(SESSION_PROPS_DOMAIN, "output-file")));
      updateChoices(OutputFormat.forDisplayName(text(s.getProperty(SESSION_PROPS_DOMAIN, "format"))),
                    s.getProperty(SESSION_PROPS_DOMAIN, "renderer"));
   }

   private void row(int y, String label, java.awt.Component field, JButton button)
   {
      Insets i = new Insets(4, 4, 4, 4);
      getContentPane().add(new JLabel(Resources.getResource(label)), new GridBagConstraints(0, y, 1, 1,
            0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, i, 0, 0));
      getContentPane().add(field, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, i, 0, 0));
      if (button != null)
         getContentPane().add(button, new GridBagConstraints(2, y, 1, 1, 0, 0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, i, 0, 0));
   }

   private static String text(String s)
   {
      return s == null ? "" : s;
   }

   /**
    * Fills the format list with every file format of the registered renderers and XSL-FO, and
    * selects format and renderer if offered.
    */
   private void updateChoices(OutputFormat format, String renderer)
   {
      List<OutputFormat> list = new ArrayList<OutputFormat>();
      list.add(OutputFormat.XSL_FO);
      for (OutputFormat f : RendererFactory.instance().getSupportedOutputFormats())
         if (f.isFileOutput() && !list.contains(f) && !f.equals(OutputFormat.XSL_STYLESHEET))
            list.add(f);
      list.sort(Comparator.comparing(OutputFormat::getDisplayName));
      formats.removeAllItems();
      for (OutputFormat f : list)
         formats.addItem(f);
      if (list.contains(format))
         formats.setSelectedItem(format);
      formatChanged();
      if (renderer != null)
         rendererNames.setSelectedItem(renderer);
   }

   /** Offers the renderers of the chosen format, highest priority first, and adapts the suffix. */
   private void formatChanged()
   {
      OutputFormat f = (OutputFormat) formats.getSelectedItem();
      if (f == null)
         return;
      renderers = RendererFactory.instance().getRenderers(f);
      Arrays.sort(renderers, Comparator.comparing(Renderer::getPriority).reversed());
      rendererNames.removeAllItems();
      for (Renderer r : renderers)
         rendererNames.addItem(r.getDisplayName());
      String out = outputFile.getText();
      if (out.length() > 0)
         outputFile.setText(withSuffix(out, f));
   }

   private static String withSuffix(String file, OutputFormat f)
   {
      int dot = file.lastIndexOf('.');
      if (dot > file.lastIndexOf(File.separatorChar))
         file = file.substring(0, dot);
      return file + "." + f.getFileSuffix();
   }

   @Override
   void onMakeVisible()
   {
      super.onMakeVisible();
      updateChoices((OutputFormat) formats.getSelectedItem(), (String) rendererNames.getSelectedItem());
   }

   @Override
   void executeAction(String action)
   {
      if (!action.equals("open"))
         return;
      JFileChooser chooser = new JFileChooser(new File(rtfFile.getText()).getAbsoluteFile().getParentFile());
      chooser.setFileFilter(new FileNameExtensionFilter("RTF", "rtf"));
      if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
         return;
      File f = chooser.getSelectedFile();
      rtfFile.setText(f.getPath());
      if (formats.getSelectedItem() != null)
         outputFile.setText(withSuffix(f.getPath(), (OutputFormat) formats.getSelectedItem()));
   }

   private void chooseOutputFile()
   {
      JFileChooser chooser = new JFileChooser();
      chooser.setSelectedFile(new File(outputFile.getText()).getAbsoluteFile());
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
         outputFile.setText(chooser.getSelectedFile().getPath());
   }

   /** Runs the conversion on a worker thread and shows its result in a dialog. */
   private void startConversion()
   {
      convertButton.setEnabled(false);
      Supplier<String> job = conversion();
      new Thread(() ->
      {
         String message = job.get();
         SwingUtilities.invokeLater(() ->
         {
            convertButton.setEnabled(true);
            InfoDialog.showCentered(this, message);
         });
      }, "convert").start();
   }

   /**
    * Captures the current choices and returns the conversion, which logs and returns the
    * message of success or failure.
    */
   Supplier<String> conversion()
   {
      File rtf = new File(rtfFile.getText()).getAbsoluteFile();
      File out = new File(outputFile.getText()).getAbsoluteFile();
      OutputFormat format = (OutputFormat) formats.getSelectedItem();
      int i = rendererNames.getSelectedIndex();
      Renderer renderer = i >= 0 ? renderers[i] : null;
      boolean chosen = rtfFile.getText().length() > 0 && outputFile.getText().length() > 0;
      return () ->
      {
         try
         {
            if (!chosen)
               throw new IOException("Choose an RTF file and an output file.");
            convert(rtf, format, renderer, out);
            String message = "Converted " + rtf + " to " + out;
            JFOConfig.instance().getLogger().info(message);
            return message;
         }
         catch (Throwable e)
         {
            String message = "Conversion of " + rtf + " failed: " + e;
            JFOConfig.instance().getLogger().error(message, e);
            return message;
         }
      };
   }

   /**
    * Imports rtf and renders it into out (XSL-FO written directly if renderer is null). The
    * result goes to a temporary file first, so out is not touched if anything fails.
    */
   private static void convert(File rtf, OutputFormat format, Renderer renderer, File out) throws Exception
   {
      if (renderer == null && format != OutputFormat.XSL_FO)
         throw new IOException("No renderer for " + format);
      RTFImporter importer = new RTFImporter();
      RTF2FOCompatibilityMode mode = renderer == null ? null : renderer.getPreferredRTF2FOCompatibilityMode();
      if (mode != null)
         importer.getConfiguration().setCompatibilityMode(mode);
      Document document;
      try (InputStream in = new FileInputStream(rtf))
      {
         document = importer.importDocument(in, rtf.getParent());
      }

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
         temp.delete();
      }
   }

   /** Keeps the current choices in the user session (stored by the caller). */
   void storeSessionProps()
   {
      UserSession s = UserSession.instance();
      s.setProperty(SESSION_PROPS_DOMAIN, "rtf-file", rtfFile.getText());
      s.setProperty(SESSION_PROPS_DOMAIN, "output-file", outputFile.getText());
      if (formats.getSelectedItem() != null)
         s.setProperty(SESSION_PROPS_DOMAIN, "format", formats.getSelectedItem().toString());
      if (rendererNames.getSelectedItem() != null)
         s.setProperty(SESSION_PROPS_DOMAIN, "renderer", (String) rendererNames.getSelectedItem());
   }
}
