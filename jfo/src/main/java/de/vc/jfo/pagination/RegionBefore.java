package de.vc.jfo.pagination;

import de.vc.jfo.FormattingObject;
import de.vc.util.Measure;

/** The fo:region-before (header area) of a page master. */
public class RegionBefore extends FormattingObject
{
   public RegionBefore()
   {
      super("fo:region-before");
   }

   public void setExtent(Measure extent)
   {
      setAttribute("extent", extent);
   }
}
