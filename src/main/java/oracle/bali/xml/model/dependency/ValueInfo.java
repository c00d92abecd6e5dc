package oracle.bali.xml.model.dependency;

/**
 * Holds dependency declaration value before and after an update.
 */
public class ValueInfo
{
  /**
   * Either value may be null; nothing is checked here.
   */
  public ValueInfo(
    String oldValue,
    String newValue
    )
  {
    super();
    _oldValue = oldValue;
    _newValue = newValue;
  }
  
  /**
   * Returns the old value in the declaration.
   */
  public String getOldValue()
  {
    return _oldValue;
  }

  /**
   * Returns the new value in the declaration.
   */
  public String getNewValue()
  {
    return _newValue;
  }

  private String _oldValue;
  private String _newValue;
}
