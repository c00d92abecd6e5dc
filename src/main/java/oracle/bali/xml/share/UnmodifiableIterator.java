package oracle.bali.xml.share;

import java.util.Iterator;

/**
 * An Iterator over another Iterator that does not allow removal.
 */
public class UnmodifiableIterator<T> implements Iterator<T>
{
  /**
   * @param baseIterator the iterator to walk
   */
  public UnmodifiableIterator(Iterator<T> baseIterator)
  {
    if (baseIterator == null)
    {
      throw new IllegalArgumentException("null iterator");
    }

    _baseIterator = baseIterator;
  }

  /**
   * remove is not overridden, so the Iterator default throws UnsupportedOperationException and the
   * base iterator is never changed through this one.
   */
  public boolean hasNext()
  {
    return _baseIterator.hasNext();
  }

  public T next()
  {
    return _baseIterator.next();
  }

  private final Iterator<T> _baseIterator;
}
