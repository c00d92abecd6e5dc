package oracle.bali.xml.metadata.standalone;

/**
 * Thrown when a standalone metadata file cannot be read.
 */
public class StandaloneMetadataFileException
  extends Exception
{
  /**
   * Creates an exception with a message.
   */
  public StandaloneMetadataFileException(String message)
  {
    // Used when the failure has no underlying exception.
    super(message);
  }

  /**
   * Creates an exception with a message and the exception that caused it.
   */
  public StandaloneMetadataFileException(String message, Throwable cause)
  {
    // The cause stays attached, so the failure under the read shows in the stack trace.
    super(message, cause);
  }
}
