package de.vc.jfo.pagination;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.Margin;
import de.vc.util.Measure;

/** An fo:simple-page-master with its region-body, region-before and region-after (in that order). */
public class SimplePageMaster extends FormattingObject
{
   public SimplePageMaster(String masterName)
   {
      super("fo:simple-page-master");
      setAttribute("master-name", masterName);
      addElement(new RegionBody());
      addElement(new RegionBefore());
      addElement(new RegionAfter());
   }

   public RegionBody getRegionBody()
   {
      return (RegionBody) getElements().get(0);
   }

   public RegionBefore getRegionBefore()
   {
      return (RegionBefore) getElements().get(1);
   }

   public RegionAfter getRegionAfter()
   {
      return (RegionAfter) getElements().get(2);
   }

   public Margin getMargin()
   {
      return super.getMargin();
   }

   public void setHeight(Measure height)
   {
      setAttribute("page-height", height);
   }

   public void setWidth(Measure width)
   {
      setAttribute("page-width", width);
   }

   /**
    * @param column unused: headers and footers span all columns
    * @return the page width less the left and right margins, or null without a page width
    */
   public Measure getBodyWidth(int column)
   {
      Measure width = (Measure) getAttribute("page-width");
      for (String side : new String[] { "margin-left", "margin-right" })
      {
         Measure margin = (Measure) getAttribute(side);
         if (width != null && margin != null)
         {
            width = width.subtract(margin);
         }
      }
      return width;
   }
}
