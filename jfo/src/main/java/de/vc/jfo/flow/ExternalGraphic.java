package de.vc.jfo.flow;

import de.vc.util.Measure;

/** An fo:external-graphic (a picture). */
public class ExternalGraphic extends FlowObject implements InlineElement
{
   /** @param src the URL or path of the picture, relative to the document's base URL */
   public ExternalGraphic(String src)
   {
      super("fo:external-graphic");
      setAttribute("src", "url('" + src + "')");
   }

   public void setContentWidth(Measure width)
   {
      setAttribute("content-width", width);
   }

   public void setContentHeight(Measure height)
   {
      setAttribute("content-height", height);
   }
}
