package oracle.javatools.util;

/**
 * Two fixed values, equal to another tuple of equal values, so that it can be
 * a map key. Stand-in for outside code: a small working replacement written
 * from the callers in this tree.
 */
public class Tuple<A, B>
{
  /**
   * Creates a tuple.
   * @param a the first value, or null
   * @param b the second value, or null
   */
  public Tuple(A a, B b)
  {
    _a = a;
    _b = b;
  }

  /**
   * Returns true for a tuple of equal values.
   */
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof Tuple))
      return false;
    Tuple<?, ?> other = (Tuple<?, ?>)o;
    return ModelUtil.areEqual(_a, other._a) && ModelUtil.areEqual(_b, other._b);
  }

  /**
   * Returns a hash of both values.
   */
  @Override
  public int hashCode()
  {
    return (_a == null ? 0 : _a.hashCode()) * 31 + (_b == null ? 0 : _b.hashCode());
  }

  private final A _a;
  private final B _b;
}
