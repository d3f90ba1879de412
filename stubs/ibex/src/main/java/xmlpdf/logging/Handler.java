// Stand-in for the commercial Ibex formatter API (only what jfo's Ibex3Renderer calls).
package xmlpdf.logging;

/**
 * Receives the records of {@link Logger}.
 */
public abstract class Handler
{
   public abstract void publish(LogRecord record);

   public abstract void close();
}
