package de.vc.jfo.attributes;

import de.vc.util.Measure;

/** The offsets of an absolutely positioned object; null leaves a side unset. */
public class AbsolutePosition extends AttributeGroup
{
   public AbsolutePosition(Measure top, Measure right, Measure bottom, Measure left)
   {
      super("", null);
      set("top", top);
      set("right", right);
      set("bottom", bottom);
      set("left", left);
   }
}
