package oracle.bali.xml.share;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Concatenates the collections in the passed-in collection into a single iterator.
 * Note that the iterator created here is _not_ capable of removing items.
 */
public class CollectionCollectionIterator<T> implements Iterator<T>
{
  public CollectionCollectionIterator(Collection<? extends Collection<? extends T>> realCollection)
  {
    if(realCollection == null)
    {
      throw new IllegalArgumentException("null collection");
    }

    _outerIterator = realCollection.iterator();
    // Positioning on the first non-empty collection at construction lets hasNext answer without a
    // scan.
    _advanceToNextInner();
  }
  
  /**
   * Returns true if the iteration has more elements. (In other words, returns
   * true if next would return an element rather than throwing an exception.)
   *
   * @return true if the iterator has more elements.
   */
  public boolean hasNext()
  {
    if(_innerIterator == null)
    {
      _advanceToNextInner();
    }
    
    if(_innerIterator == null)
    {
      return false;
    }
    
    return _innerIterator.hasNext();
  }

  /**
   * Returns the next element in the iteration.  Calling this method
   * repeatedly until the {@link #hasNext()} method returns false will
   * return each element in the underlying collection exactly once.
   *
   * @return the next element in the iteration.
   * @exception NoSuchElementException iteration has no more elements.
   */
  public T next()
  {
    if(!hasNext())
    {
      throw new NoSuchElementException();
    }

    T next = _innerIterator.next();
    
    // The iterator moves to the next non-empty collection right away, so _innerIterator is null
    // only when the collections are used up.
    if (!_innerIterator.hasNext())
    {
      _innerIterator = null;
      _advanceToNextInner();
    }
    
    return next;
  }

  /**
  * Removal is not supported; always throws UnsupportedOperationException.
  */
  public void remove()
  {
    throw new UnsupportedOperationException("remove not allowed");
  }

  private void _advanceToNextInner()
  {
    while (_outerIterator.hasNext()) {
      Collection<? extends T> collection = _outerIterator.next();
      // Null and empty inner collections are skipped.
      if ((null != collection) && !collection.isEmpty()) {
        _innerIterator = collection.iterator();
        break;
      }
    }
  }

  private Iterator<? extends T> _innerIterator = null;
  private final Iterator<? extends Collection<? extends T>> _outerIterator;  
}
