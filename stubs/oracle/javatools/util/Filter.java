package oracle.javatools.util;

/**
 * Tells which items to keep. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public interface Filter<T>
{
  /**
   * Returns true to keep the item.
   * @param item the item
   */
  public boolean matches(T item);
}
