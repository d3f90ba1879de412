/*
 * Puts a caller-supplied list component in a scroll pane at the centre and stacks the three
 * buttons at the top of the east side. Because one listener is registered on all three buttons, it
 * must tell them apart by the action command set in button().
 */
package de.vc.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list component in a scroll pane beside the buttons with the commands "add", "remove", "remove-all".
 */
public class ListEditorPanel extends JPanel
{
   private final JButton add = button("Add", "add");
   private final JButton remove = button("Remove", "remove");
   private final JButton removeAll = button("Remove all", "remove-all");
   private final JScrollPane scroll = new JScrollPane();

   public ListEditorPanel()
   {
      super(new BorderLayout(4, 4));
      JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
      buttons.add(add);
      buttons.add(remove);
      buttons.add(removeAll);
      // The grid sits in the NORTH slot of its own BorderLayout panel, so the buttons keep their
      // preferred height at the top and are not stretched over the whole height of the list.
      JPanel east = new JPanel(new BorderLayout());
      east.add(buttons, BorderLayout.NORTH);
      add(scroll, BorderLayout.CENTER);
      add(east, BorderLayout.EAST);
   }

   private static JButton button(String text, String command)
   {
      JButton b = new JButton(text);
      b.setActionCommand(command);
      return b;
   }

   public void setListComponent(Component c)
   {
      // Replaces any view set before, so only the last component given is shown and scrolled.
      scroll.setViewportView(c);
   }

   /** Registers l on all three buttons. */
   public void addButtonActionListener(ActionListener l)
   {
      add.addActionListener(l);
      remove.addActionListener(l);
      removeAll.addActionListener(l);
   }

   public JButton getRemoveAllButton()
   {
      return removeAll;
   }
}
