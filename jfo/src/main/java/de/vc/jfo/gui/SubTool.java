package de.vc.jfo.gui;

import de.vc.jfo.env.Environment;
import de.vc.swing.InfoDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * One tab of the Wizard: a toolbar above a content pane. Subclasses add the toolbar buttons they
 * need and fill only the content pane.
 */
public class SubTool extends JPanel
{
   private final Toolbar toolbar = new Toolbar();
   private final JPanel contentPane = new JPanel();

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

   /** Tells whether the toolbar button with this action command is enabled. */
   boolean isActionEnabled(String action)
   {
      return true;
   }

   /** Runs the toolbar action with this command ("open", "save", "save-as"). */
   void executeAction(String action)
   {
   }

   /** Enables each toolbar button as isActionEnabled says. */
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
    * The toolbar with the buttons a subclass may add. "about" is handled here, every other
    * command goes to executeAction.
    */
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
