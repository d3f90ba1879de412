package de.vc.jfo.gui;

import de.vc.jfo.Document;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.UserSession;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.rtf.RTFImporter;
import de.vc.swing.InfoDialog;
import de.vc.xml.SAXOutput;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Stylesheet tab: turns an RTF template into an XSL stylesheet that writes the template as XSL-FO,
 * with each MERGEFIELD replaced by the value of the element of that name. The last choices are
 * kept in the user session.
 */
public class StylesheetWizardPanel extends SubTool
{
   static final String SESSION_PROPS_DOMAIN = "stylesheet";
   private static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

   JTextField templateFile = new JTextField(30);
   JTextField stylesheetFile = new JTextField(30);
   JButton createButton = new JButton(Resources.getResource("stylesheet.create"));

   public StylesheetWizardPanel()
   {
      getToolbar().add(getToolbar().buttonOpen);
      getToolbar().addSeparator();
      getToolbar().add(getToolbar().buttonAbout);
      getContentPane().setLayout(new GridBagLayout());
      JButton rtfButton = new JButton("...");
      JButton outButton = new JButton("...");
      String[] labels = { "stylesheet.template", "stylesheet.output-file" };
      JTextField[] fields = { templateFile, stylesheetFile };
      JButton[] buttons = { rtfButton, outButton };
      Insets i = new Insets(4, 4, 4, 4);
      for (int y = 0; y < 2; y++)
      {
         getContentPane().add(new JLabel(Resources.getResource(labels[y])), new GridBagConstraints(0, y, 1, 1,
               0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, i, 0, 0));
         getContentPane().add(fields[y], new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.HORIZONTAL, i, 0, 0));
         getContentPane().add(buttons[y], new GridBagConstraints(2, y, 1, 1, 0, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, i, 0, 0));
      }
      getContentPane().add(createButton, new GridBagConstraints(1, 2, 1, 1, 0, 1,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 4, 4, 4), 0, 0));

      rtfButton.addActionListener(e -> executeAction("open"));
      outButton.addActionListener(e -> chooseStylesheetFile());
      createButton.addActionListener(e -> startCreation());

      UserSession s = UserSession.instance();
      templateFile.setText(Objects.toString(s.getProperty(SESSION_PROPS_DOMAIN, "template-file"), ""));
      stylesheetFile.setText(Objects.toString(s.getProperty(SESSION_PROPS_DOMAIN, "stylesheet-file"), ""));
   }

   @Override
   void executeAction(String action)
   {
      if (!action.equals("open"))
         return;
      JFileChooser chooser = new JFileChooser(new File(templateFile.getText()).getAbsoluteFile().getParentFile());
      chooser.setFileFilter(new FileNameExtensionFilter("RTF", "rtf"));
      if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
         return;
      String rtf = chooser.getSelectedFile().getPath();
      templateFile.setText(rtf);
      int dot = rtf.lastIndexOf('.');
      if (dot > rtf.lastIndexOf(File.separatorChar))
         rtf = rtf.substring(0, dot);
      stylesheetFile.setText(rtf + "." + OutputFormat.XSL_STYLESHEET.getFileSuffix());
   }

   private void chooseStylesheetFile()
   {
      JFileChooser chooser = new JFileChooser();
      chooser.setSelectedFile(new File(stylesheetFile.getText()).getAbsoluteFile());
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
         stylesheetFile.setText(chooser.getSelectedFile().getPath());
   }

   /**
    * Keeps the choices in the user session and creates the stylesheet on a worker thread; the
    * result is shown in a dialog.
    */
   private void startCreation()
   {
      UserSession s = UserSession.instance();
      s.setProperty(SESSION_PROPS_DOMAIN, "template-file", templateFile.getText());
      s.setProperty(SESSION_PROPS_DOMAIN, "stylesheet-file", stylesheetFile.getText());
      createButton.setEnabled(false);
      File rtf = file(templateFile);
      File xsl = file(stylesheetFile);
      new Thread(() ->
      {
         String message = create(rtf, xsl);
         SwingUtilities.invokeLater(() ->
         {
            createButton.setEnabled(true);
            InfoDialog.showCentered(this, message);
         });
      }, "stylesheet").start();
   }

   /** Returns the absolute file of the field's text, null if there is none. */
   private static File file(JTextField field)
   {
      return field.getText().length() == 0 ? null : new File(field.getText()).getAbsoluteFile();
   }

   /**
    * Creates the stylesheet xsl from the template rtf; logs and returns the message of success or
    * failure.
    */
   static String create(File rtf, File xsl)
   {
      try
      {
         if (rtf == null || xsl == null)
            throw new IOException("Choose an RTF template and an output file.");
         createStylesheet(rtf, xsl);
         String message = "Created " + xsl + " from " + rtf;
         JFOConfig.instance().getLogger().info(message);
         return message;
      }
      catch (Throwable e)
      {
         String message = "Creation of a stylesheet from " + rtf + " failed: " + e;
         JFOConfig.instance().getLogger().error(message, e);
         return message;
      }
   }

   /**
    * Imports rtf, turning each MERGEFIELD into an xsl:value-of of its name, and writes the FO tree
    * as the template for "/" of a stylesheet into xsl (untouched if anything fails). The names
    * select children of the data's root element.
    */
   private static void createStylesheet(File rtf, File xsl) throws Exception
   {
      RTFImporter importer = new RTFImporter();
      importer.addFieldListener(c ->
      {
         String[] t = c.getInstructionTextTokens();
         if (t.length > 1 && t[0].trim().equalsIgnoreCase("MERGEFIELD"))
         {
            FormattingObject value = new FormattingObject("xsl:value-of");
            value.setAttribute("select", t[1].trim());
            Inline inline = new Inline();
            inline.addElement(value);
            c.setResult(inline);
         }
      });
      Document document;
      try (InputStream in = new FileInputStream(rtf))
      {
         document = importer.importDocument(in, rtf.getParent());
      }

      FormattingObject stylesheet = new FormattingObject("xsl:stylesheet");
      stylesheet.declareNamespace("xsl", XSL_NAMESPACE);
      stylesheet.declareNamespace("fo", Document.FO_NAMESPACE);
      stylesheet.setAttribute("version", "1.0");
      FormattingObject template = new FormattingObject("xsl:template");
      template.setAttribute("match", "/");
      FormattingObject data = new FormattingObject("xsl:for-each");
      data.setAttribute("select", "*");
      data.addElement(document);
      template.addElement(data);
      stylesheet.addElement(template);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
      handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      handler.setResult(new StreamResult(out));
      new SAXOutput(new LiteralFilter(handler)).run(stylesheet);
      Files.write(xsl.toPath(), out.toByteArray());
   }

   /**
    * Keeps the FO content literal in the stylesheet: braces in attributes are doubled (they would
    * be attribute value templates), and text of white space only goes into xsl:text (it would be
    * stripped).
    */
   private static class LiteralFilter extends XMLFilterImpl
   {
      LiteralFilter(TransformerHandler handler)
      {
         setContentHandler(handler);
      }

      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
      {
         AttributesImpl a = new AttributesImpl(atts);
         if (!uri.equals(XSL_NAMESPACE))
            for (int i = 0; i < a.getLength(); i++)
               a.setValue(i, a.getValue(i).replace("{", "{{").replace("}", "}}"));
         super.startElement(uri, localName, qName, a);
      }

      @Override
      public void characters(char[] ch, int start, int length) throws SAXException
      {
         boolean blank = length > 0 && new String(ch, start, length).isBlank();
         if (blank)
            super.startElement(XSL_NAMESPACE, "text", "xsl:text", new AttributesImpl());
         super.characters(ch, start, length);
         if (blank)
            super.endElement(XSL_NAMESPACE, "text", "xsl:text");
      }
   }
}
