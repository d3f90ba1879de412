package de.vc.jfo.pagination;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.Margin;
import de.vc.jfo.attributes.Padding;
import de.vc.util.Measure;

/** The fo:region-body of a page master. */
public class RegionBody extends FormattingObject
{
   public RegionBody()
   {
      super("fo:region-body");
   }

   public Margin getMargin()
   {
      return super.getMargin();
   }

   public Padding getPadding()
   {
      return super.getPadding();
   }

   /** Copies the attributes of the given border onto this region; the same for margin and padding. */
   public void setBorder(Border border)
   {
      border.copyTo(getAttributeMap());
   }

   public void setMargin(Margin margin)
   {
      margin.copyTo(getAttributeMap());
   }

   public void setPadding(Padding padding)
   {
      padding.copyTo(getAttributeMap());
   }

   public void setColumns(int count)
   {
      setAttribute("column-count", Integer.valueOf(count));
   }

   public void setGapSize(Measure gap)
   {
      setAttribute("column-gap", gap);
   }
}
