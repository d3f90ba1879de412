/*
 * Holds FO keyword values as constants whose toString gives the text written into the FO output.
 * The nested Alignment subtype has a private constructor, so the three ALIGNMENT constants are its
 * only instances, and text-align setters that take Alignment accept no other keyword.
 */
package de.vc.jfo.attributes;

/** An FO keyword value; toString() gives its FO text. */
public class Values
{
   public static final Alignment ALIGNMENT_RIGHT   = new Alignment("right");
   public static final Alignment ALIGNMENT_CENTER  = new Alignment("center");
   public static final Alignment ALIGNMENT_JUSTIFY = new Alignment("justify");

   public static final Values DISPLAY_ALIGN_AFTER = new Values("after");
   public static final Values BREAK_PAGE          = new Values("page");
   public static final Values V_ALIGN_SUPER       = new Values("super");
   public static final Values V_ALIGN_SUB         = new Values("sub");

   private final String text;

   /**
    * Package-private, so only this package can create further keyword values.
    */
   Values(String text)
   {
      this.text = text;
   }

   public String toString()
   {
      return text;
   }

   /** A value of text-align. */
   public static final class Alignment extends Values
   {
      private Alignment(String text)
      {
         super(text);
      }
   }
}
