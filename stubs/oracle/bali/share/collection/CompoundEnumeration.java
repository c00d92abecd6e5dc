package oracle.bali.share.collection;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of one enumeration, then those of another. Stand-in
 * for outside code: a small working replacement written from the callers in
 * this tree.
 */
public class CompoundEnumeration
  implements Enumeration
{
  /**
   * Creates the enumeration.
   * @param first the enumeration read first
   * @param second the enumeration read next
   */
  public CompoundEnumeration(Enumeration first, Enumeration second)
  {
    _first = first;
    _second = second;
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasMoreElements()
  {
    return _first.hasMoreElements() || _second.hasMoreElements();
  }

  /**
   * {@inheritDoc}
   */
  public Object nextElement()
  {
    if (_first.hasMoreElements())
      return _first.nextElement();
    if (_second.hasMoreElements())
      return _second.nextElement();
    throw new NoSuchElementException();
  }

  private final Enumeration _first;
  private final Enumeration _second;
}
