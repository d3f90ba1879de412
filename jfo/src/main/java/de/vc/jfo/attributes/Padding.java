/*
 * Reads and writes the four padding-* attributes as Measure values. Each getter and setter pair
 * uses the same FO attribute name with the inherited getMeasure and set, so a value stored by
 * setTop is read back by getTop.
 */
package de.vc.jfo.attributes;

import de.vc.util.Measure;

import java.util.Map;

/** The padding-* attributes. */
public class Padding extends AttributeGroup
{
   public Padding()
   {
      this(null);
   }

   public Padding(Map<String, Object> attributes)
   {
      // Groups these attributes under the name "padding" with the caller's map, or with null when
      // called from the no-argument constructor.
      super("padding", attributes);
   }

   public Measure getTop()
   {
      return getMeasure("padding-top");
   }

   public void setTop(Measure m)
   {
      set("padding-top", m);
   }

   public Measure getBottom()
   {
      return getMeasure("padding-bottom");
   }

   public void setBottom(Measure m)
   {
      set("padding-bottom", m);
   }

   public Measure getLeft()
   {
      return getMeasure("padding-left");
   }

   public void setLeft(Measure m)
   {
      set("padding-left", m);
   }

   public Measure getRight()
   {
      return getMeasure("padding-right");
   }

   public void setRight(Measure m)
   {
      set("padding-right", m);
   }
}
