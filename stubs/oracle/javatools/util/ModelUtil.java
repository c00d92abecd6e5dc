package oracle.javatools.util;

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
   * Returns true if both are null or they are equal.
   * @param a an object or null
   * @param b an object or null
   */
  public static boolean areEqual(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Returns the object as the given type, or null if it is not of that type.
   * @param o an object or null
   * @param type the type wanted
   */
  public static <T> T as(Object o, Class<T> type)
  {
    return type.isInstance(o) ? type.cast(o) : null;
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
