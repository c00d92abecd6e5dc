package oracle.ide.util;

/**
 * Reporting of failures the code tolerates. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 */
public final class Assert
{
  private Assert()
  {
  }

  /**
   * Prints the stack trace of a tolerated exception to the standard error
   * stream.
   * @param t the exception
   */
  public static void printStackTrace(Throwable t)
  {
    t.printStackTrace();
  }
}
