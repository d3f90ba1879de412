/*
 * Models the footer region of a page master; the extent and display-align setters store their
 * values as attributes of the same names.
 */
package de.vc.jfo.pagination;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.Values;
import de.vc.util.Measure;

/** The fo:region-after (footer area) of a page master. */
public class RegionAfter extends FormattingObject
{
   public RegionAfter()
   {
      super("fo:region-after");
   }

   public void setExtent(Measure extent)
   {
      setAttribute("extent", extent);
   }

   public void setDisplayAlign(Values align)
   {
      setAttribute("display-align", align);
   }
}
