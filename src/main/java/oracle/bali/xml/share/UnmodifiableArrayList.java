package oracle.bali.xml.share;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A read-only List view of an array.  The array is not copied; it must not
 * be changed while the list is in use.
 */
public class UnmodifiableArrayList<T> extends AbstractList<T> implements RandomAccess
{
  /**
   * @param array the array to view
   */
  public UnmodifiableArrayList(T[] array)
  {
    if (array == null)
    {
      throw new IllegalArgumentException("null array");
    }

    _array = array;
  }

  @Override
  public T get(int index)
  {
    // A bad index throws ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
    return _array[index];
  }

  @Override
  public int size()
  {
    return _array.length;
  }

  @Override
  public Object[] toArray()
  {
    // Hands out a copy, so callers cannot write into the viewed array.
    return _array.clone();
  }

  private final T[] _array;
}
