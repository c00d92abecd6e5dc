package oracle.bali.inspector;

/**
 * Stand-in for the property inspector widget library: tells a
 * multi-object model that some columns of its selected models changed.
 */
public class PropertyModelUpdateEvent
{
  /**
   * @param columns the ids of the changed columns; a null element means any
   * column
   */
  public PropertyModelUpdateEvent(Object[] columns)
  {
    _columns = columns.clone();
  }

  @Override
  public String toString()
  {
    return "PropertyModelUpdateEvent" + java.util.Arrays.toString(_columns);
  }

  private final Object[] _columns;
}
