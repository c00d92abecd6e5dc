package oracle.bali.share.util;

/**
 * Carries a checked exception that the code can not handle out as an unchecked
 * one. Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public class UnhandledException
  extends RuntimeException
{
  /**
   * Creates the exception.
   * @param cause the exception not handled
   */
  public UnhandledException(Throwable cause)
  {
    super(cause);
  }
}
