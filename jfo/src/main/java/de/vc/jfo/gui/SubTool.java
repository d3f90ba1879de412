package de.vc.jfo.gui;

import de.vc.jfo.env.Environment;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.UserSession;
import de.vc.jfo.gui.config.FormPanel;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.swing.InfoDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * One tab of the Wizard: a toolbar above a content pane, with the form helpers of the file tools.
 */
public class SubTool extends JPanel
{
   private final Toolbar toolbar = new Toolbar();
   private final JPanel contentPane = new JPanel();
   private final FormPanel form = new FormPanel();
   private String sessionDomain;
   JTextField rtfFile = new JTextField(30);
   JTextField outputFile = new JTextField(30);

   public SubTool()
   {
      super(new BorderLayout());
      toolbar.setFloatable(false);
      add(toolbar, BorderLayout.NORTH);
      add(contentPane, BorderLayout.CENTER);
   }

   Toolbar getToolbar()
   {
      return toolbar;
   }

   JPanel getContentPane()
   {
      return contentPane;
   }

   boolean isActionEnabled(String action)
   {
      return true;
   }

   /** Runs the toolbar action with this command ("open", "save", "save-as"). */
   void executeAction(String action)
   {
      if (action.equals("open") && chooseFile(rtfFile, true) && getOutputFormat() != null)
         outputFile.setText(withSuffix(rtfFile.getText(), getOutputFormat()));
   }

   /** The format of the output file, null if none is chosen. */
   OutputFormat getOutputFormat()
   {
      return null;
   }

   void updateToolbar()
   {
      for (Component c : toolbar.getComponents())
         if (c instanceof JButton)
            c.setEnabled(isActionEnabled(((JButton) c).getActionCommand()));
   }

   /** Called when the tab becomes visible. */
   void onMakeVisible()
   {
      updateToolbar();
   }

   /**
    * Puts the open and about buttons into the toolbar and a form with the RTF and the output file
    * into the content pane; the choices are kept in the user session under sessionDomain.
    */
   void initForm(String sessionDomain, String rtfKey, String outputKey)
   {
      this.sessionDomain = sessionDomain;
      toolbar.add(toolbar.buttonOpen);
      toolbar.addSeparator();
      toolbar.add(toolbar.buttonAbout);
      contentPane.setLayout(new BorderLayout());
      contentPane.add(form);
      addRow(rtfKey, rtfFile, () -> executeAction("open"));
      addRow(outputKey, outputFile, () -> chooseFile(outputFile, false));
      rtfFile.setText(sessionValue("rtf-file"));
      outputFile.setText(sessionValue("output-file"));
   }

   /** Adds a form row: the label of key, field and, unless choose is null, a "..." button running it. */
   void addRow(String key, JComponent field, Runnable choose)
   {
      if (choose != null)
      {
         JButton b = new JButton("...");
         b.addActionListener(e -> choose.run());
         Box row = Box.createHorizontalBox();
         row.add(field);
         row.add(b);
         field = row;
      }
      form.addRow(key, field);
   }

   /**
    * Adds the button of key below the rows. A click keeps the choices, takes the work from job and
    * runs it on a worker thread, then shows its message.
    */
   void addStartButton(String key, Supplier<Supplier<String>> job)
   {
      JButton b = new JButton(Resources.getResource(key));
      form.addRow("", b);
      b.addActionListener(e ->
      {
         b.setEnabled(false);
         storeSessionProps();
         Supplier<String> work = job.get();
         new Thread(() ->
         {
            String message = work.get();
            SwingUtilities.invokeLater(() ->
            {
               b.setEnabled(true);
               InfoDialog.showCentered(this, message);
            });
         }).start();
      });
   }

   /** Lets the user choose an RTF file to open (rtf) or a file to save; false if cancelled. */
   boolean chooseFile(JTextField field, boolean rtf)
   {
      JFileChooser chooser = new JFileChooser();
      chooser.setSelectedFile(file(field));
      if (rtf)
         chooser.setFileFilter(new FileNameExtensionFilter("RTF", "rtf"));
      if ((rtf ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this)) != JFileChooser.APPROVE_OPTION)
         return false;
      field.setText(chooser.getSelectedFile().getPath());
      return true;
   }

   /** Returns the absolute file of field's text, null if there is none. */
   static File file(JTextField field)
   {
      return field.getText().length() == 0 ? null : new File(field.getText()).getAbsoluteFile();
   }

   static String withSuffix(String file, OutputFormat f)
   {
      int dot = file.lastIndexOf('.');
      if (dot > file.lastIndexOf(File.separatorChar))
         file = file.substring(0, dot);
      return file + "." + f.getFileSuffix();
   }

   /** Returns the user session's value of key, "" if there is none. */
   String sessionValue(String key)
   {
      return Objects.toString(UserSession.instance().getProperty(sessionDomain, key), "");
   }

   void keepSessionValue(String key, Object value)
   {
      UserSession.instance().setProperty(sessionDomain, key, Objects.toString(value, ""));
   }

   /** Keeps the current choices in the user session (stored by the caller). */
   void storeSessionProps()
   {
      keepSessionValue("rtf-file", rtfFile.getText());
      keepSessionValue("output-file", outputFile.getText());
   }

   interface Job
   {
      void run() throws Exception;
   }

   /** Runs job on the files rtf and out; logs and returns done, or failed with the error. */
   static String report(File rtf, File out, Job job, String done, String failed)
   {
      try
      {
         if (rtf == null || out == null)
            throw new IOException("Choose an RTF file and an output file.");
         job.run();
         JFOConfig.instance().getLogger().info(done);
         return done;
      }
      catch (Throwable e)
      {
         JFOConfig.instance().getLogger().error(failed + e, e);
         return failed + e;
      }
   }

   /** The toolbar buttons a subclass may add; "about" is handled here, the rest by executeAction. */
   class Toolbar extends JToolBar implements ActionListener
   {
      JButton buttonOpen = button("open");
      JButton buttonSave = button("save");
      JButton buttonSaveAs = button("save-as");
      JButton buttonAbout = button("about");

      private JButton button(String command)
      {
         JButton b = new JButton(Resources.getResource("button." + command));
         b.setActionCommand(command);
         b.addActionListener(this);
         return b;
      }

      public void actionPerformed(ActionEvent e)
      {
         if (e.getActionCommand().equals("about"))
            InfoDialog.showCentered(SubTool.this, Environment.instance().getFullVersionText());
         else
            executeAction(e.getActionCommand());
         updateToolbar();
      }
   }
}
