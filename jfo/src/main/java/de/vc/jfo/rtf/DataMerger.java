package de.vc.jfo.rtf;

import de.vc.jfo.FormattingObject;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.Inline;

import java.util.List;
import java.util.Map;

/**
 * Turns the object trees of field tokens and results into results.
 */
class DataMerger
{
   /** The objects of the tree; text becomes an fo:inline. */
   static FormattingObject[] makeResultArray(List<Object> tree)
   {
      return tree.stream().map(e -> e instanceof FormattingObject ? (FormattingObject) e : new Inline(e.toString()))
         .toArray(FormattingObject[]::new);
   }

   /** The attributes of the first block (paragraph break) of the tree, null if none. */
   static Map getFirstBlockAttributes(List<Object> tree)
   {
      return tree.stream().filter(Block.class::isInstance).findFirst().map(b -> ((Block) b).getAttributeMap())
         .orElse(null);
   }
}
