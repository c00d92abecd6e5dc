package oracle.bali.xml.share;

/**
 * A boolean holder whose value can be changed, e.g. to hand a flag to code
 * that reports back through it.
 */
public final class MutableBoolean
{
  /**
   * @param value the initial value
   */
  public MutableBoolean(boolean value)
  {
    _value = value;
  }

  /**
   * Sets the value.
   */
  public void set(boolean value)
  {
    _value = value;
  }

  /**
   * The field is volatile so that a value set on one thread is seen by readers on other threads.
   */
  private volatile boolean _value;
}
