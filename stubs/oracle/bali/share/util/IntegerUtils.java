package oracle.bali.share.util;

/**
 * Integer helpers. Stand-in for outside code: a small working replacement
 * written from the callers in this tree.
 */
public final class IntegerUtils
{
  private IntegerUtils()
  {
  }

  /**
   * Returns the Integer of a value, shared for small values.
   * @param value the value
   */
  public static Integer getInteger(int value)
  {
    return Integer.valueOf(value);
  }
}
