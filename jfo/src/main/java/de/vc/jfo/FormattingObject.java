package de.vc.jfo;

import de.vc.jfo.attributes.AbsolutePosition;
import de.vc.jfo.attributes.Background;
import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.Margin;
import de.vc.jfo.attributes.Padding;
import de.vc.xml.AbstractNode;

/**
 * An XSL-FO element. The attribute groups returned by getBorder, getMargin etc. are views that
 * read and write this object's attribute map.
 */
public class FormattingObject extends AbstractNode
{
   /**
    * @param tag the qualified element name, e.g. "fo:block"
    */
   public FormattingObject(String tag)
   {
      super(tag);
   }

   public FormattingObject(String tag, FormattingObject parent)
   {
      super(tag);
      setParent(parent);
   }

   protected Border getBorder()
   {
      return new Border(getAttributeMap());
   }

   protected Background getBackground()
   {
      return new Background(getAttributeMap());
   }

   protected Padding getPadding()
   {
      return new Padding(getAttributeMap());
   }

   protected Margin getMargin()
   {
      return new Margin(getAttributeMap());
   }

   protected boolean hasBorder()
   {
      return getBorder().isDefined();
   }

   protected boolean hasPadding()
   {
      return getPadding().isDefined();
   }

   protected void setAbsolutePosition(AbsolutePosition position)
   {
      position.copyTo(getAttributeMap());
   }

   /**
    * @param deep true to include the text of descendant objects
    * @return the text children joined
    */
   public String getContentText(boolean deep)
   {
      StringBuilder b = new StringBuilder();
      for (Object e : getElements())
      {
         if (e instanceof FormattingObject)
         {
            if (deep)
            {
               b.append(((FormattingObject) e).getContentText(true));
            }
         }
         else
            if (e instanceof String)
            {
               b.append(e);
            }
      }
      return b.toString();
   }

   /**
    * @return the first descendant (depth first) that is an instance of the class, or null
    */
   public Object getFirstElement(Class type)
   {
      for (Object e : getElements())
      {
         if (type.isInstance(e))
         {
            return e;
         }
         Object found = e instanceof FormattingObject ? ((FormattingObject) e).getFirstElement(type) : null;
         if (found != null)
         {
            return found;
         }
      }
      return null;
   }
}
