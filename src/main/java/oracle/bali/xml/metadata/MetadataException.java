package oracle.bali.xml.metadata;

/**
 * Thrown when a metadata value cannot be evaluated or converted.
 */
public class MetadataException
  extends Exception
{
  /**
   * Creates an exception with a message.
   */
  public MetadataException(String message)
  {
    super(message);
  }

  /**
   * Creates an exception with a message and the exception that caused it.
   */
  public MetadataException(String message, Throwable cause)
  {
    // The cause is kept, so a logged warning shows the underlying failure.
    super(message, cause);
  }
}
