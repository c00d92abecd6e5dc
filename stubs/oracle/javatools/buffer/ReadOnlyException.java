package oracle.javatools.buffer;

/**
 * Thrown on an attempt to change a read-only TextBuffer. Stand-in for outside
 * code: a small working replacement written from the callers in this tree.
 */
public class ReadOnlyException
  extends RuntimeException
{
  /**
   * Creates the exception.
   */
  public ReadOnlyException()
  {
    super("The text buffer is read only");
  }
}
