package de.vc.jfo.renderer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runs against the Ibex stand-in (stubs/ibex), which formats with FOP 2. */
class Ibex3RendererTest
{
   @Test
   void rendersPdf() throws Exception
   {
      assertTrue(RenderersTest.render(new Ibex3Renderer(), RenderersTest.FO, OutputFormat.PDF).startsWith("%PDF"));
   }
}
