package oracle.javatools.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logging with both message parameters and a throwable, which Logger has no
 * single method for. Stand-in for outside code: a small working replacement
 * written from the callers in this tree.
 */
public final class LogUtils
{
  private LogUtils()
  {
  }

  /**
   * Logs a message with one parameter ({0}) and a throwable.
   * @param logger the logger
   * @param level the level
   * @param message the message, a MessageFormat pattern
   * @param param the parameter
   * @param thrown the throwable, or null
   */
  public static void log(Logger logger, Level level, String message,
                         Object param, Throwable thrown)
  {
    log(logger, level, message, new Object[] { param }, thrown);
  }

  /**
   * Logs a message with parameters ({0}, {1}, ...) and a throwable.
   * @param logger the logger
   * @param level the level
   * @param message the message, a MessageFormat pattern
   * @param params the parameters
   * @param thrown the throwable, or null
   */
  public static void log(Logger logger, Level level, String message,
                         Object[] params, Throwable thrown)
  {
    if (!logger.isLoggable(level))
      return;
    LogRecord record = new LogRecord(level, message);
    record.setLoggerName(logger.getName());
    record.setParameters(params);
    record.setThrown(thrown);
    logger.log(record);
  }
}
