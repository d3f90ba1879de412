package de.vc.jfo.renderer;

/** Turns the FO document into simple HTML with the stylesheet <code>fo2html.xsl</code> beside this class. */
public class SimpleHTMLRenderer extends XSLTRenderer
{
   public SimpleHTMLRenderer()
   {
      super(OutputFormat.HTML, SimpleHTMLRenderer.class.getResource("fo2html.xsl"));
   }

   public String getDisplayName()
   {
      return "Simple HTML";
   }
}
