/*
 * Base of the FO elements, built on AbstractNode's children and attribute map. Each
 * attribute-group getter wraps the node's map in a new group object, and that group reads and
 * writes the map it is given, so setters on the group change the node. The class also walks the
 * child list, joining text children or finding the first descendant of a class.
 */
package de.vc.jfo;

import de.vc.jfo.attributes.AbsolutePosition;
import de.vc.jfo.attributes.Background;
import de.vc.jfo.attributes.Border;
import de.vc.jfo.attributes.Margin;
import de.vc.jfo.attributes.Padding;
import de.vc.xml.AbstractNode;

/** An XSL-FO element; its attribute groups (getBorder etc.) are views of its attribute map. */
public class FormattingObject extends AbstractNode
{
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
      // Any attribute whose name starts with "border" counts, including a shorthand such as
      // border-width.
      return getBorder().isDefined();
   }

   protected boolean hasPadding()
   {
      return getPadding().isDefined();
   }

   protected void setAbsolutePosition(AbsolutePosition position)
   {
      // putAll overwrites keys of the same name; sides left null were never added, so existing
      // values for them remain.
      position.copyTo(getAttributeMap());
   }

   /** @return the text children joined, with deep those of the descendants too */
   public String getContentText(boolean deep)
   {
      StringBuilder b = new StringBuilder();
      for (Object e : getElements())
      {
         // Children that are neither formatting objects nor strings are ignored.
         if (e instanceof FormattingObject)
         {
            if (deep)
            {
               b.append(((FormattingObject) e).getContentText(true));
            }
         }
         else if (e instanceof String)
         {
            b.append(e);
         }
      }
      return b.toString();
   }

   /** @return the first descendant (depth first) of the class, or null */
   public Object getFirstElement(Class type)
   {
      for (Object e : getElements())
      {
         if (type.isInstance(e))
         {
            return e;
         }
         // The search is pre-order: a child is tested before its descendants, and a whole subtree
         // is searched before the next sibling.
         Object found = e instanceof FormattingObject ? ((FormattingObject) e).getFirstElement(type) : null;
         if (found != null)
         {
            return found;
         }
      }
      return null;
   }
}
