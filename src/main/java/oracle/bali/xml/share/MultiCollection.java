package oracle.bali.xml.share;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only Collection made of several collections, one after the other.
 * The collections are not copied, so the view follows their changes.
 */
public class MultiCollection<T> extends AbstractCollection<T>
{
  /**
   * @param collections the collections, in iteration order
   */
  public MultiCollection(Collection<? extends T>[] collections)
  {
    // The array is cloned so that later changes to the caller's array do not change the view. The
    // collections themselves stay shared.
    _collections = Arrays.asList(collections.clone());
  }

  @Override
  public Iterator<T> iterator()
  {
    return new CollectionCollectionIterator<T>(_collections);
  }

  @Override
  public int size()
  {
    int size = 0;

    for (Collection<? extends T> collection : _collections)
    {
      // An element held by two collections is counted once per collection.
      size += collection.size();
    }

    return size;
  }

  @Override
  public boolean isEmpty()
  {
    // This stops at the first non-empty collection instead of adding up all sizes.
    for (Collection<? extends T> collection : _collections)
    {
      if (!collection.isEmpty())
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean contains(Object o)
  {
    for (Collection<? extends T> collection : _collections)
    {
      if (collection.contains(o))
      {
        return true;
      }
    }

    return false;
  }

  private final Collection<Collection<? extends T>> _collections;
}
