package de.vc.jfo.flow;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.Background;
import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.FontSupport;
import de.vc.jfo.attributes.Margin;
import de.vc.jfo.attributes.Padding;

/** A formatting object of the flow; its attribute groups are public. */
public class FlowObject extends FormattingObject
{
   FlowObject(String tag)
   {
      super(tag);
   }

   FlowObject(String tag, FormattingObject parent)
   {
      super(tag, parent);
   }

   public Border getBorder()
   {
      return super.getBorder();
   }

   public Background getBackground()
   {
      return super.getBackground();
   }

   public Padding getPadding()
   {
      return super.getPadding();
   }

   public Margin getMargin()
   {
      return super.getMargin();
   }

   public FontSupport getFont()
   {
      return new FontSupport(getAttributeMap());
   }

   /** Copies all attributes of the given object onto this one. */
   public void copyAttributes(FormattingObject source)
   {
      getAttributeMap().putAll(source.getAttributeMap());
   }
}
