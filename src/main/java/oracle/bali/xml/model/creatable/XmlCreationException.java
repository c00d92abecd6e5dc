package oracle.bali.xml.model.creatable;

/**
 * This exception is thrown when a problem occurs that prevents
 * an {@link XmlCreatable} object from being added to a model.
 * Specifically, XmlCreationExceptions result when a invocation is made
 * to the {@link XmlCreatable#createAtPosition} method, and that method
 * attempts to insert the XmlContribution's content and one or more failures
 * occur in the process. This can include DomExceptions as well as other
 * checked exceptions.
 * 
 */
public class XmlCreationException extends Exception {

  /**
   * Construct a new XmlCreationException with the supplied details.
   * 
   * @param message the reason for the failure
   * @param cause the original Throwable that caused the failure
   */
  public XmlCreationException(String message,
                              Throwable cause) {
    super(message, cause);
  }

}
