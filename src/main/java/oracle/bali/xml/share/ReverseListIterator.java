package oracle.bali.xml.share;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a List from its last element to its first.  Removal is passed
 * on to the list.
 */
public class ReverseListIterator<T> implements Iterator<T>
{
  /**
   * @param list the list to iterate backwards
   */
  public ReverseListIterator(List<T> list)
  {
    // Starting past the last element makes the first previous() return the last element. An empty
    // list has no next at once.
    _listIterator = list.listIterator(list.size());
  }

  /**
   * Returns an Iterator over the list in the given order.
   *
   * @param list the list to iterate
   * @param forwardOrder true to iterate from first to last, false to
   *   iterate from last to first
   */
  public static <T> Iterator<T> getIterator(List<T> list, boolean forwardOrder)
  {
    if (forwardOrder)
    {
      return list.iterator();
    }

    return new ReverseListIterator<T>(list);
  }

  public boolean hasNext()
  {
    return _listIterator.hasPrevious();
  }

  public T next()
  {
    return _listIterator.previous();
  }

  public void remove()
  {
    // This removes the element last returned by next, so the list must support removal.
    _listIterator.remove();
  }

  private final ListIterator<T> _listIterator;
}
