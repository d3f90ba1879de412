package de.vc.io.rtf.parser;

/**
 * A group with its formatting and handler. A group starts with a copy of its parent's properties and
 * the parent's handler, taken when its "{" is delivered (so all tokens before it are applied).
 */
public class ParserState extends ScannerState
{
   public RTFProperties props;
   /** The handler asked first for the tokens of this group. */
   public TokenHandler handler;
   final ParserState parent;
   private StateLeavedListener listener;
   private int listenerId;

   /**
    * @param parent the enclosing state, null for the root
    */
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
