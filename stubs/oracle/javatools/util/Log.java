package oracle.javatools.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A named trace channel, written to the java.util.logging Logger of the same
 * name at level FINE; it is enabled when that logger takes FINE messages.
 * Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public class Log
{
  /**
   * Creates the channel.
   * @param name the channel (and logger) name
   */
  public Log(String name)
  {
    _logger = Logger.getLogger(name);
  }

  /**
   * Returns true if the channel's messages are written.
   */
  public boolean isEnabled()
  {
    return _logger.isLoggable(Level.FINE);
  }

  /**
   * Writes a message with one parameter.
   * @param message a MessageFormat pattern
   * @param param the parameter ({0})
   */
  public void trace(String message, Object param)
  {
    _log(message, new Object[] { param }, null);
  }

  /**
   * Writes a message with parameters and the stack of the calling thread.
   * @param message a MessageFormat pattern
   * @param params the parameters
   */
  public void stack(String message, Object[] params)
  {
    _log(message, params, new Throwable("stack trace"));
  }

  private void _log(String message, Object[] params, Throwable stack)
  {
    if (!isEnabled())
      return;
    LogRecord record = new LogRecord(Level.FINE, message);
    record.setLoggerName(_logger.getName());
    record.setParameters(params);
    record.setThrown(stack);
    _logger.log(record);
  }

  private final Logger _logger;
}
