/*
 * Starts the desktop application: a tabbed frame holding the converter, preferences, stylesheet
 * wizard and logging tools. run shows a splash screen, loads a configuration, then opens the frame
 * and hides the splash. The configuration comes from the last session's URL, then from a located
 * jfo-config.xml, and otherwise from JFOConfig's default instance. Switching tabs pushes
 * preference edits into the configuration so other tools see them. A document listener colours the
 * logging tab red on warnings until that tab is opened.
 */
package de.vc.jfo.gui;

import de.vc.jfo.env.Environment;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.UserSession;
import de.vc.swing.SplashScreen;
import de.vc.swing.SwingToolKit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.logging.impl.SimpleLog;

public class Wizard extends JFrame implements ActionListener, ChangeListener
{
   /**
    * Runs when the class is initialized, before any instance field creates a panel, so the logging
    * factory and simplelog options are set before loggers are obtained.
    */
   static
   {
      System.setProperty("org.apache.commons.logging.simplelog.showlogname", "true");
      System.setProperty("org.apache.commons.logging.simplelog.showShortLogname",
                         "true");
      System.setProperty("org.apache.commons.logging.LogFactory",
                         "de.vc.util.log.LoggingPanelLogFactory");
   }

   BorderLayout borderLayout1 = new BorderLayout();
   JTabbedPane content = new JTabbedPane();
   ConverterPanel convertRtf = new ConverterPanel();
   StylesheetWizardPanel stylesheet = new StylesheetWizardPanel();
   PreferencesPanel preferences = new PreferencesPanel();
   LoggingTool logger = new LoggingTool();
   private Color oldLogTabColor;

   public static void run()
   {
      try
      {
         UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
         UIManager.getLookAndFeelDefaults().put("ClassLoader", Wizard.class.getClassLoader());
      }
      catch (Exception ex) {}

      SplashScreen splashScreen = new SplashScreen(Wizard.class.getResource("icons/logo.gif"));
      splashScreen.centerMe();
      splashScreen.toFront();
      splashScreen.setVisible(true);

      // Written by PreferencesPanel when a configuration is saved or loaded.
      String url = UserSession.instance().getProperty(PreferencesPanel.SESSION_PROPS_DOMAIN
                                                      , PreferencesPanel.PROPERTY_CONFIG_FILE);
      boolean loaded = false;
      if (url != null)
      {
         try
         {
            // A malformed stored URL is silently ignored and the next source is tried.
            if (JFOConfig.loadFrom(new URL(url)))
               loaded = true;
            else
               System.err.println("Could not load jfo-configuration of last GUI session.");
         }
         catch (MalformedURLException e)
         {}
      }

      /*
       * If the configuration of the previous session could not be loaded,
       * try the config-file found via JFOConfigURL.
       */
      URL cu = Environment.findFile("jfo-config.xml"
      ,"de.vc.JFOConfigURL",true);
      // Environment.findFile is called even when the session config loaded; its result is only
      // used as a fallback, and any load exception is swallowed.
      if (!loaded && cu != null)
      {
         try
         {
            if (JFOConfig.loadFrom(cu))
            {
               loaded = true;
            }
         }
         catch (Exception e)
         {
         }
      }

      /*
       * Last attempt to obtain a configuration.
       */
      if (!loaded)
         JFOConfig.instance();

      Environment.instance().isLicensed();

      // The splash stays visible until the frame has been packed and shown.
      Wizard w = new Wizard();
      w.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      w.pack();
      w.setVisible(true);
      splashScreen.setVisible(false);
   }

   public static void main(String[] args)
   {
      Wizard.run();
   }

   private Wizard()
   {
      super();
      try
      {
         jbInit();
         // pack realizes the components; the fixed 800 by 600 size then replaces the packed size
         // before centering.
         pack();
         setSize(800, 600);
         SwingToolKit.center(this);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();
      if (cmd == null)
         return;

      if (cmd.equals("exit"))
         exit();
   }

   public void stateChanged(ChangeEvent e)
   {
      // Leaving the preferences tab commits its edits, so other tools work with the current
      // configuration.
      SubTool tool = getVisibleTool();
      if (tool != preferences)
         preferences.updateConfiguration();
      // Index 3 is the logging tab, the fourth added in jbInit. Restoring oldLogTabColor clears
      // the red marker; if no warning occurred yet it is null, which makes JTabbedPane use its own
      // background.
      if (tool == logger)
         content.setBackgroundAt(3, oldLogTabColor);
      tool.onMakeVisible();
   }

   @Override
   protected void processWindowEvent(WindowEvent e)
   {
      // Saves session state before the superclass handles closing, which with EXIT_ON_CLOSE ends
      // the VM.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
         exit();
      super.processWindowEvent(e);
   }

   private void exit()
   {
      convertRtf.storeSessionProps();
      /**@todo: atm all props are stored here. make this configurable */
      UserSession.instance().store();

      setVisible(false);
   }

   private SubTool getVisibleTool()
   {
      // Every tab component must be a SubTool, or this cast fails.
      return (SubTool) content.getComponent(content.getModel().getSelectedIndex());
   }

   private void jbInit() throws Exception
   {
      setIconImage(Toolkit.getDefaultToolkit().createImage(de.vc.jfo.gui.Wizard.class.getResource("icons/icon.gif")));
      setTitle(Resources.getResource("title.tool"));
      getContentPane().setLayout(borderLayout1);
      getContentPane().add(content, BorderLayout.CENTER);
      content.add(convertRtf, Resources.getResource("card.convert"));
      content.add(preferences, Resources.getResource("card.preferences"));
      content.add(stylesheet, Resources.getResource("card.stylesheet"));
      content.add(logger, "Logging");
      content.addChangeListener(this);

      // Highlight the logging tab once a warning or worse is logged
      logger.loggingPanel.getDocument().addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e)
         {
            // Only the first warning saves the tab's colour, so later warnings don't overwrite it
            // with red and the original colour can be restored.
            if (logger.loggingPanel.getLastLoggedLevel() >= SimpleLog.LOG_LEVEL_WARN)
            {
               if (oldLogTabColor == null)
                  oldLogTabColor = content.getBackgroundAt(3);
               content.setBackgroundAt(3, Color.red);
            }
         }
         public void removeUpdate(DocumentEvent e) { }
         public void changedUpdate(DocumentEvent e) { }
      });
   }
}
