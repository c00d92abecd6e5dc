package oracle.bali.xml.share;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An immutable collection wrapper that excludes certain objects from an
 * underlying collection. 
 */
public final class ImmutableFilteredCollection<T>
  extends AbstractCollection<T>
{

  public interface Filter<T>
  {
    public boolean accept(T o);
  }

  /**
   * Returns an iterator over the objects in the base for which
   * Filter.accept(object) returns true.
   */
  public static <T> Iterator<T> createFilterIterator(
    Collection<? extends T> base, Filter<T> filter)
  {
    return new FilterIterator<T>(base, filter);
  }

  public ImmutableFilteredCollection(Collection<? extends T> base, Filter<T> filter)
  {
    // As an optmization, if we're filtering a filtered coll, then
    // simplify things into one.
    if (base instanceof ImmutableFilteredCollection)
    {
      final ImmutableFilteredCollection baseIFL =
        (ImmutableFilteredCollection) base;
      base = baseIFL._base;
      final Filter baseFilter = baseIFL._filter;
      final Filter paramFilter = filter;
      filter = new Filter<T>()
      {
        public boolean accept(T o)
        {
          return baseFilter.accept(o) && paramFilter.accept(o);
        }
      };
    }
      
    _base = base;
    _filter = filter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
    public Iterator iterator()
  {
    return new FilterIterator(_base, _filter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
    public boolean isEmpty()
  {
    // -2 means the collection is known to be non-empty but its size has not been counted.
    if (_cachedSize == _UNKNOWN_SIZE_NONEMPTY)
    {
      // in this case, it's so we can short-circuit the below
      // test to see if the real collection is empty.
      return false;
    }
    else if (_cachedSize != _UNKNOWN_SIZE)
    {
      return (_cachedSize == 0);
    }
    else
    {
      // note: no need to check to see if _base is empty, since
      // there should only be one implementation of isEmpty,
      // and that needs to consult the iterator
      boolean empty = !iterator().hasNext();
      // This caches only whether the collection is empty, so size must still count later.
      if (empty)
        _cachedSize = 0;
      else
        _cachedSize = _UNKNOWN_SIZE_NONEMPTY;

      return empty;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
    public int size()
  {
    // Both negative markers mean the size is unknown. The cache is never cleared, so later changes
    // to the base go unseen.
    if (_cachedSize < 0)
    {
      Iterator itor = iterator();
      int i = 0;
      while(itor.hasNext())
      {
        itor.next();
        i += 1;
      }

      _cachedSize = i;
    }
    
    return _cachedSize;
  }



  // ================================================================
  //                             Inner class
  // ================================================================
  private static class FilterIterator<T>
    implements Iterator<T>
  {
    public FilterIterator(Collection<? extends T> base, Filter<T> filter)
    {
      _realItor = base.iterator();
      _filter = filter;
    }

    /**
     * Advances the underlying iterator until an accepted element is found,
     * unless one is already pending.
     */
    public boolean hasNext()
    {
      // null marks an empty slot, so null elements in the base can never be returned even when the
      // filter accepts them.
      while (_next == null)
      {
        if (!_realItor.hasNext())
        {
          break;
        }

        T prospective = _realItor.next();

        if (_filter.accept(prospective))
        {
          _next = prospective;
        }
      }

      return _next != null;
    }

    public T next()
    {
      if (!hasNext())
        throw new NoSuchElementException();

      T ret = _next;

      _next = null;

      return ret;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    // this is the next item
    private T _next;
    // the iterator over the underlying collection
    private final Iterator<? extends T> _realItor;

    private final Filter<T> _filter;
  }


  private int _cachedSize = _UNKNOWN_SIZE;

  private final Collection<? extends T> _base;
  private final Filter<T> _filter;

  /**
   * The negative markers can never be confused with a real count.
   */
  private static final int _UNKNOWN_SIZE = -1;
  private static final int _UNKNOWN_SIZE_NONEMPTY = -2;
}
