package de.vc.io.rtf.parser;

/**
 * A group with its formatting and handler, copied from the parent's when its "{" is delivered.
 */
public class ParserState extends ScannerState
{
   public RTFProperties props;
   /** The handler asked first for the tokens of this group. */
   public TokenHandler handler;
   final ParserState parent;
   private StateLeavedListener listener;
   private int listenerId;

   /** parent: null for the root. */
   public ParserState(ParserState parent)
   {
      this.parent = parent;
      if (parent == null)
      {
         props = new RTFProperties();
      }
      else
      {
         level = parent.level + 1;
      }
   }

   /** Sets the listener informed when this group closes (one per state). */
   public void setStateLeavedListener(StateLeavedListener l, int stateId)
   {
      listener = l;
      listenerId = stateId;
   }

   void enter()
   {
      props = parent.props.copy();
      handler = parent.handler;
   }

   void leave()
   {
      if (listener != null)
      {
         listener.stateClosed(this, listenerId);
      }
   }
}
