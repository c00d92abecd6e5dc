package oracle.ide.util;

/**
 * Small null-safe helpers. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public final class ModelUtil
{
  private ModelUtil()
  {
  }

  /**
   * Returns true if the string is not null and not empty.
   * @param s a string or null
   */
  public static boolean hasLength(String s)
  {
    return s != null && s.length() > 0;
  }
}
