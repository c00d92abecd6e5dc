package oracle.bali.xml.share;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Enumerates the elements of another Enumeration, skipping any element
 * equal to one already returned.
 */
public class NoDuplicatesEnumeration<T> implements Enumeration<T>
{
  /**
   * @param baseEnumeration the enumeration to filter
   */
  public NoDuplicatesEnumeration(Enumeration<T> baseEnumeration)
  {
    _baseEnumeration = baseEnumeration;
    // Reading one element ahead lets hasMoreElements answer without consuming anything.
    _advance();
  }

  public boolean hasMoreElements()
  {
    return _hasNext;
  }

  public T nextElement()
  {
    if (!_hasNext)
    {
      throw new NoSuchElementException();
    }

    T element = _next;
    _advance();

    return element;
  }

  /**
   * Moves to the next element not returned before.
   */
  private void _advance()
  {
    while (_baseEnumeration.hasMoreElements())
    {
      T element = _baseEnumeration.nextElement();

      // add returns false for an element already seen. A null element passes once, since HashSet
      // accepts null.
      if (_seen.add(element))
      {
        _next = element;
        _hasNext = true;

        return;
      }
    }

    // _seen still keeps every distinct element for the life of the enumeration.
    _next = null;
    _hasNext = false;
  }

  private final Enumeration<T> _baseEnumeration;
  private final Set<T> _seen = new HashSet<T>();
  private T _next;
  private boolean _hasNext;
}
