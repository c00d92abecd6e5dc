package oracle.bali.xml.model.creatable;

/**
 * Thrown by XmlCreatablePluginFactory when a creatable-plugin bean is invalid or its class cannot
 * be instantiated and initialized.
 */
public class IllegalCreatablePluginException extends Exception {

  /**
   * Create a new exception with the supplied message as it's explanation.
   *
   * @param message message that describes the cause of the exception
   */
  public IllegalCreatablePluginException(String message) {
    // Delegates with a null cause.
    this(message, null);
  }

  /**
   * Create a new exception with the supplied message as it's explanation.
   *
   * @param message message that describes the cause of the exception
   * @param cause the original exception
   */
  public IllegalCreatablePluginException(String message, Throwable cause) {
    super(message, cause);
  }
}
