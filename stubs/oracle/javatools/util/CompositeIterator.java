package oracle.javatools.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over several iterators one after the other. Stand-in for outside
 * code: a small working replacement written from the callers in this tree.
 */
public class CompositeIterator<T>
  implements Iterator<T>
{
  /**
   * Creates the iterator.
   * @param iterators the iterators, in order
   */
  public CompositeIterator(Collection<? extends Iterator<? extends T>> iterators)
  {
    _iterators = iterators.iterator();
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasNext()
  {
    while (_current == null || !_current.hasNext())
    {
      if (!_iterators.hasNext())
        return false;
      _current = _iterators.next();
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public T next()
  {
    if (!hasNext())
      throw new NoSuchElementException();
    return _current.next();
  }

  private final Iterator<? extends Iterator<? extends T>> _iterators;
  private Iterator<? extends T> _current;
}
