package oracle.javatools.util;

/**
 * Two values that can be set. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public class Pair<F, S>
{
  /**
   * Creates a pair of nulls.
   */
  public Pair()
  {
  }

  /**
   * Creates a pair.
   * @param first the first value
   * @param second the second value
   */
  public Pair(F first, S second)
  {
    _first = first;
    _second = second;
  }

  /**
   * Returns the first value.
   */
  public F getFirst()
  {
    return _first;
  }

  /**
   * Sets the first value.
   * @param first the value
   */
  public void setFirst(F first)
  {
    _first = first;
  }

  /**
   * Returns the second value.
   */
  public S getSecond()
  {
    return _second;
  }

  /**
   * Sets the second value.
   * @param second the value
   */
  public void setSecond(S second)
  {
    _second = second;
  }

  private F _first;
  private S _second;
}
