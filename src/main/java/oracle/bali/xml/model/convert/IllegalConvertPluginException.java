package oracle.bali.xml.model.convert;

/**
 * This exception is a wrapper for the conditions which prevent a convert
 * plugin from being created. Plugin factory may throw this exception to
 * indicate that the plugin cannot be instantiated because it either does
 * not correctly implement the ConvertPlugin interface, or because the
 * metadata declaring it is not properly set up.
 *
 */
public class IllegalConvertPluginException extends Exception {

  /**
   * Create a new exception with the supplied message as it's explanation.
   *
   * @param message message that describes the cause of the exception
   */
  public IllegalConvertPluginException(String message) {
    // Delegates with a null cause, so getCause returns null for exceptions built this way.
    this(message, null);
  }

  /**
   * Create a new exception with the supplied message as it's explanation.
   *
   * @param message message that describes the cause of the exception
   * @param cause the original exception that caused invalidation
   */
  public IllegalConvertPluginException(String message, Throwable cause) {
    // The cause is kept for logging; the factories log the exception itself.
    super(message, cause);
  }
}
