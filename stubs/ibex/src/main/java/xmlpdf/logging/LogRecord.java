// Stand-in for the Ibex API that Ibex3Renderer calls.
package xmlpdf.logging;

/** A message with its level (1-3 debug, 5 info, 6 warning, 7 error). */
public class LogRecord
{
   public static final int INFO = 5;
   public static final int WARNING = 6;
   public static final int ERROR = 7;

   private final int level;
   private final String message;

   public LogRecord(int level, String message)
   {
      this.level = level;
      this.message = message;
   }

   public String getMessage()
   {
      return message;
   }

   public int getLevel()
   {
      return level;
   }
}
