/*
 * Lists the renderer configurations, one per row, with name, output formats, priority and whether
 * a prototype exists. Each cell fetches the configurations from the factory again and sorts them
 * by name, so a row number always refers to the same position in name order. A configuration
 * without a prototype shows no formats and is unavailable.
 */
package de.vc.jfo.gui;

import de.vc.config.Configuration;
import de.vc.jfo.renderer.OutputFormat;
import de.vc.jfo.renderer.Renderer;
import de.vc.jfo.renderer.RendererFactory;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of the registered renderers, read from the RendererFactory on each call.
 */
public class RenderersTM extends AbstractTableModel
{
   private String[] colNames = {
      Resources.getResource("label.renderer"),
      Resources.getResource("label.formats"),
      Resources.getResource("label.priority"),
      Resources.getResource("label.available")
   };

   public int getColumnCount()
   {
      return colNames.length;
   }

   public String getColumnName(int col)
   {
      return colNames[col];
   }

   public Class<?> getColumnClass(int col)
   {
      // Column 3 is Boolean, so JTable shows the availability as a check box.
      return col == 3 ? Boolean.class : String.class;
   }

   public int getRowCount()
   {
      return RendererFactory.instance().getConfigurations().length;
   }

   public Object getValueAt(int row, int col)
   {
      Configuration[] cs = RendererFactory.instance().getConfigurations();
      Arrays.sort(cs, Comparator.comparing(RenderersTM::name));
      // Returns null for a row past the end, for example when configurations were removed after
      // getRowCount was read.
      if (row >= cs.length)
         return null;
      Configuration c = cs[row];
      Renderer r = RendererFactory.instance().getPrototype(c);
      switch (col)
      {
         case 0:
            return name(c);
         case 1:
            return r == null ? "" : OutputFormat.displayNames(r.getSupportedOutputFormats());
         case 2:
            // The priority is shown as the configured text, or the default priority if none is
            // set.
            return c.getString(Renderer.XML_ATTR_PRIORTIY, String.valueOf(Renderer.DEFAULT_PRIORITY));
         default:
            return Boolean.valueOf(r != null);
      }
   }

   /** The name attribute, else the renderer's display name, else its class. */
   private static String name(Configuration c)
   {
      Renderer r = RendererFactory.instance().getPrototype(c);
      String n = r == null ? c.getString(Renderer.XML_ATTR_CLASS, "") : r.getDisplayName();
      // The name attribute wins. Without it, a configuration with no prototype shows its class
      // attribute, or an empty string.
      return c.getString(Renderer.XML_ATTR_NAME, n);
   }
}
