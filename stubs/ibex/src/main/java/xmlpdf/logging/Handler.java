// Stand-in for the Ibex API that Ibex3Renderer calls.
package xmlpdf.logging;

/** Receives the records of {@link Logger}. */
public abstract class Handler
{
   public abstract void publish(LogRecord record);
}
