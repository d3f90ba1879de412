package de.vc.jfo.pagination;

import de.vc.jfo.FormattingObject;

/** The fo:layout-master-set that holds the page masters. */
public class LayoutMasterSet extends FormattingObject
{
   public LayoutMasterSet()
   {
      super("fo:layout-master-set");
   }
}
