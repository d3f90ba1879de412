/*
 * Builds the preferences tab: a navigation tree on the left switches a CardLayout of configuration
 * panels, and a status area shows the current config URL and session file. Each card is registered
 * under the same resource string that labels its tree node, which is how a tree selection finds
 * its card. Renderer panels are created by reflection from renderers.properties and kept in a map
 * from renderer Configuration to panel. updateFields copies configuration into every panel, and
 * updateConfiguration copies panel edits back. Open, save and save-as move the JFOConfig to and
 * from XML files and record the file's URL in the user session.
 */
package de.vc.jfo.gui;

import de.vc.config.Configuration;
import de.vc.io.PatternFilenameFilter;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.env.UserSession;
import de.vc.jfo.gui.config.CoreConfigPanel;
import de.vc.jfo.gui.config.RTF2FOConfigPanel;
import de.vc.jfo.gui.config.RTF2FOErrorCfgPanel;
import de.vc.jfo.gui.config.RTF2FOImageCfgPanel;
import de.vc.jfo.gui.config.RTF2FOTextCfgPanel;
import de.vc.jfo.renderer.Renderer;
import de.vc.jfo.renderer.RendererFactory;
import de.vc.swing.InfoDialog;
import de.vc.swing.SwingToolKit;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class PreferencesPanel extends SubTool implements TreeSelectionListener
{
   /**
    * Session property domain and key for the config file URL; the wizard's startup reads the same
    * pair to reload the last configuration.
    */
   static final String SESSION_PROPS_DOMAIN     = "pref";
   static final String PROPERTY_CONFIG_FILE     = "config-file";

   JTable renderers = new JTable();
   JPanel mainPanel = new JPanel();
   JPanel statusPanel = new JPanel();
   JTextArea status = new JTextArea();
   JPanel cards = new JPanel();
   CardLayout cardLayout = new CardLayout();
   FontMappingListEditor fontMapping = new FontMappingListEditor();
   RTF2FOConfigPanel rtf2foPanel = new RTF2FOConfigPanel();
   RTF2FOImageCfgPanel imageConfig = new RTF2FOImageCfgPanel();
   RTF2FOErrorCfgPanel errorConfig = new RTF2FOErrorCfgPanel();
   RTF2FOTextCfgPanel textConfig = new RTF2FOTextCfgPanel();
   CoreConfigPanel corePanel = new CoreConfigPanel();
   JTree navigation = new JTree();

   /**
    * Keys are renderer Configuration objects and values are their EntityConfigurationPanel. It is
    * filled in jbInit, and both sync loops iterate it.
    */
   Map rendererConfig2editor = new HashMap();

   public static void main(String[] args)
   {
      try
      {
         // Any look-and-feel failure is swallowed, so the default look and feel stays in use. The
         // "ClassLoader" default makes UI delegates load through Wizard's class loader.
         UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
         UIManager.getLookAndFeelDefaults().put("ClassLoader", Wizard.class.getClassLoader());
      }
      catch (Exception ex) {}
      JFrame frame = new JFrame();
      frame.getContentPane().add(new PreferencesPanel());
      // Without pack the frame has no size, and without the close operation the VM outlives it.
      frame.pack();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
   }

   public PreferencesPanel()
   {
      super();
      try
      {
         // Order matters: jbInit builds the cards and the renderer map that updateFields walks. If
         // any step throws, the rest are skipped and only the stack trace is printed.
         jbInit();
         rendererInit();
         updateFields();
         updateToolbar();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Returns the PropFile as set in JFOConfig or null,
    * if this cant be achieved.
    * @return the prop-file as set in JFOConfig.
    */
   private File getCurrentConfigFile()
   {
      // getUrl().getFile() gives the URL path, so a file: URL maps to a local file. Any exception
      // while resolving, such as a NullPointerException when no URL is set, yields null.
      try
      {
         return new File(JFOConfig.instance().getUrl().getFile());
      }
      catch(Exception e)
      {
         return null;
      }
   }

   private void saveConfig(File file)
   {
      // A null file means "ask the user". The dialog repeats until a file is chosen, and
      // cancelling returns without saving.
      while (file == null)
      {
         // With no current config file, new File("test") has no parent, so the directory is null
         // and JFileChooser opens in its default directory.
         File directory = getCurrentConfigFile() != null
               ? getCurrentConfigFile().getParentFile()
               : new File("test").getParentFile();
         JFileChooser chooser = new JFileChooser(directory);
         chooser.setFileFilter(new PatternFilenameFilter("*.xml"));
         chooser.setSelectedFile(file);
         int rc = chooser.showSaveDialog(this);
         if (rc != JFileChooser.APPROVE_OPTION)
            return;
         file = chooser.getSelectedFile();
      }

      // Panel edits are pushed into JFOConfig before saveTo, otherwise unsaved GUI changes would
      // not reach the file.
      updateConfiguration();
      try
      {
         JFOConfig.instance().saveTo(file);
         // Refreshes the panels and the status text after saving, then records the saved file so
         // the next start can reload it.
         updateFields();

         /* store session properties */
         UserSession.instance().setProperty(SESSION_PROPS_DOMAIN,
                                            PROPERTY_CONFIG_FILE,
                                            file.toURL().toString());
         UserSession.instance().store();
      }
      catch(Exception ex)
      {
         InfoDialog.showCentered(this, "Couldn't save configuration.");
         JFOConfig.instance().getLogger().error("Couldn't save configuration",ex);
      }
   }

   private void loadConfig()
   {
      // Passing the config file itself as the start directory lets JFileChooser open in the folder
      // that contains it.
      JFileChooser chooser = new JFileChooser(getCurrentConfigFile());
      chooser.setFileFilter(new PatternFilenameFilter("*.xml"));
      int rc = chooser.showOpenDialog(this);
      if (rc != JFileChooser.APPROVE_OPTION)
         return;

      File file = chooser.getSelectedFile();
      if (file == null)
         return;

      try
      {
         URL url = file.toURL();
         // Replaces the configuration from the chosen file's URL.
         JFOConfig.loadFrom(url);

         // session props merken
         UserSession.instance().setProperty(SESSION_PROPS_DOMAIN,
                                            PROPERTY_CONFIG_FILE,
                                            url.toString());
         // Reloads every panel so the fields show the newly loaded configuration.
         updateFields();
      }
      catch(Exception ex)
      {
         InfoDialog.showCentered(this, "Couldn't load configuration.");
         JFOConfig.instance().getLogger().error("Couldn't load configuration",ex);
      }
   }

   public void valueChanged(TreeSelectionEvent e)
   {
      // The root node has no user object, so selecting it shows no card. Every other node's label
      // string is the card name passed to cardLayout.show.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                     navigation.getLastSelectedPathComponent();
      if (node == null || node.getUserObject() == null)
         return;
      String txt = (String) node.getUserObject();
      cardLayout.show(cards, txt);
   }

   /**
    * Pulls edits from every panel into the configuration objects, including each renderer panel
    * into its own Configuration from the map.
    */
   protected void updateConfiguration()
   {
      fontMapping.updateConfiguration();
      rtf2foPanel.updateConfiguration();
      corePanel.updateConfiguration();
      imageConfig.updateConfiguration();
      errorConfig.updateConfiguration();
      textConfig.updateConfiguration();
      for(Iterator it=rendererConfig2editor.entrySet().iterator(); it.hasNext(); )
      {
         Map.Entry next = (Map.Entry) it.next();
         Configuration c = (Configuration) next.getKey();
         EntityConfigurationPanel p = (EntityConfigurationPanel) next.getValue();
         p.updateConfiguration(c);
      }
   }


   @Override
   boolean isActionEnabled(String action)
   {
      // Save is offered only when the current config file can be resolved; save-as is always
      // enabled.
      if (action.equals("save") && getCurrentConfigFile() == null)
         return(false);
      return(true);
   }

   @Override
   void executeAction(String action)
   {
      // "save" without a resolvable file does nothing here, and "save-as" passes null so
      // saveConfig asks for a file.
      if (action.equals("open"))
         loadConfig();
      else if (action.equals("save") && getCurrentConfigFile() != null)
         saveConfig(getCurrentConfigFile());
      else if (action.equals("save-as"))
         saveConfig(null);
   }

   private void rendererInit()
   {
      // The minimum widths address columns 0 to 2, so the RenderersTM model must have at least
      // three columns.
      renderers.setModel(new RenderersTM());
      renderers.getColumnModel().getColumn(0).setMinWidth(150);
      renderers.getColumnModel().getColumn(1).setMinWidth(100);
      renderers.getColumnModel().getColumn(2).setMinWidth(50);
   }

   /**
    * Mirror of updateConfiguration: fills the status text and then pushes configuration values
    * into every panel, renderer panels included. A null URL or session file shows the "none"
    * resource text.
    */
   private void updateFields()
   {
      StringBuffer b = new StringBuffer();

      b.append("config-url    :" + getNotNullText(JFOConfig.instance().getUrl()));
      b.append("\nsession-file :" + getNotNullText(UserSession.instance().getSessionFile()));
      status.setText(b.toString());

      corePanel.updateFields();
      rtf2foPanel.updateFields();
      fontMapping.updateFields();
      imageConfig.updateFields();
      errorConfig.updateFields();
      textConfig.updateFields();
      for(Iterator it=rendererConfig2editor.entrySet().iterator(); it.hasNext(); )
      {
         Map.Entry next = (Map.Entry) it.next();
         Configuration c = (Configuration) next.getKey();
         EntityConfigurationPanel p = (EntityConfigurationPanel) next.getValue();
         p.updatePanel(c);
      }
   }

   private String getNotNullText(Object o)
   {
      if (o == null)
         return Resources.getResource("none");
      else
         return(o.toString());
   }

   private void jbInit() throws Exception
   {
      // The toolbar buttons come from SubTool's toolbar; their actions arrive in executeAction as
      // "open", "save" and "save-as".
      getToolbar().add(getToolbar().buttonOpen);
      getToolbar().add(getToolbar().buttonSave);
      getToolbar().add(getToolbar().buttonSaveAs);
      getToolbar().addSeparator();
      getToolbar().add(getToolbar().buttonAbout);

      status.setFont(new Font("Dialog", Font.PLAIN, 10));
      status.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                                            Color.white,
                                            Color.white,
                                            new Color(103, 101, 98),
                                            new Color(148, 145, 140)),
                                            BorderFactory.createEmptyBorder(0,8,0,8)));
      status.setEditable(false);
      status.setBackground(new Color(224, 224, 255));
      status.setForeground(new Color(0, 0, 0));
      statusPanel.setLayout(new GridBagLayout());
      // Weight x 1.0 with HORIZONTAL fill stretches the status text across the bottom, and the top
      // inset of 4 separates it from the cards.
      statusPanel.add(status, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                     new Insets(4, 0, 0, 0), 0, 0));

      cards.setLayout(cardLayout);
      // Each card name must match the label of a tree node built below, or valueChanged cannot
      // show that card.
      cards.add(corePanel, Resources.getResource("card.core"));
      cards.add(rtf2foPanel, Resources.getResource("card.rtf2fo-config"));
      cards.add(textConfig, Resources.getResource("config.rtf2fo.text.card-label"));
      cards.add(fontMapping, Resources.getResource("config.rtf2fo.fonts.card-label"));
      cards.add(imageConfig, Resources.getResource("config.rtf2fo.images.card-label"));
      cards.add(errorConfig, Resources.getResource("config.rtf2fo.errors.card-label"));
      cards.add(new JScrollPane(renderers), Resources.getResource("card.renderers"));

      DefaultMutableTreeNode root = new DefaultMutableTreeNode();
      root.add(new DefaultMutableTreeNode(Resources.getResource("card.core")));
      DefaultMutableTreeNode rtf2foNode = new DefaultMutableTreeNode(Resources.getResource("card.rtf2fo-config"));
      root.add(rtf2foNode);
      rtf2foNode.add(new DefaultMutableTreeNode(Resources.getResource("config.rtf2fo.text.card-label")));
      rtf2foNode.add(new DefaultMutableTreeNode(Resources.getResource("config.rtf2fo.fonts.card-label")));
      rtf2foNode.add(new DefaultMutableTreeNode(Resources.getResource("config.rtf2fo.images.card-label")));
      rtf2foNode.add(new DefaultMutableTreeNode(Resources.getResource("config.rtf2fo.errors.card-label")));

      DefaultMutableTreeNode rendererNode = new DefaultMutableTreeNode(Resources.getResource("card.renderers"));
      root.add(rendererNode);
      Properties rp = new Properties();
      // Maps a renderer class name plus "-panel" to the class name of its configuration panel.
      try (InputStream in = PreferencesPanel.class.getResourceAsStream("renderers.properties"))
      {
         rp.load(in);
      }
      Configuration[] rendererConfigs = RendererFactory.instance().getConfigurations();
      for(int i=0; i<rendererConfigs.length; i++)
      {
         Configuration c = rendererConfigs[i];
         String rendererClass = c.getString(Renderer.XML_ATTR_CLASS);
         String panelClass = rp.getProperty(rendererClass + "-panel", null);
         // The name defaults to the class name after its last dot, so "x.y.FooRenderer" gives
         // "FooRenderer". Without a dot, lastIndexOf returns -1 and the whole string is used.
         String name = c.getString(Renderer.XML_ATTR_NAME,
                                   rendererClass.substring(rendererClass.lastIndexOf(".") + 1));
         // Renderers without a panel entry get no card and no tree node.
         if (panelClass != null)
         {
            try
            {
               // The panel class needs a public no-argument constructor. A missing class is
               // ignored, but other reflective or cast failures propagate out of jbInit to the
               // constructor.
               EntityConfigurationPanel panel = (EntityConfigurationPanel) Class.forName(panelClass).newInstance();
               rendererConfig2editor.put(c, panel);
               // The same name is used for the card and the tree node so that selecting the node
               // finds the card.
               cards.add(panel, name);
               rendererNode.add(new DefaultMutableTreeNode(name));
            }
            catch(ClassNotFoundException e)
            {
         /**@todo: do something intelligent here */
            }
         }
      }

      navigation.setBorder(BorderFactory.createCompoundBorder(
            new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178)),
            BorderFactory.createEmptyBorder(1,2,1,2)));
      navigation.setModel(new DefaultTreeModel(root));
      navigation.setRootVisible(true);
      navigation.addTreeSelectionListener(this);
      navigation.setPreferredSize(new Dimension(200,200));
      navigation.setCellRenderer(new NodeRenderer());
      // Expands every node so all cards can be reached from the start.
      SwingToolKit.expandOrCollapseTree(navigation, true);
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(cards,  BorderLayout.CENTER);
      mainPanel.add(statusPanel, BorderLayout.SOUTH);
      mainPanel.add(navigation, BorderLayout.WEST);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(mainPanel,  BorderLayout.CENTER);
   }

   /**
    * Renders each tree node as the string value of its node.
    */
   class NodeRenderer extends DefaultTreeCellRenderer
   {
      @Override
      public Component getTreeCellRendererComponent(
         JTree tree, Object value, boolean selected,
         boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
         this.selected = selected;
         setText(String.valueOf(value));

         return this;
      }
   }
}
