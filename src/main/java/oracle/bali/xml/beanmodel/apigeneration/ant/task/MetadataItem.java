package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Base class to hold a single metadata item.
 */
public abstract class MetadataItem {
  
  public final String getValue() {
    return _value;
  }
  
  /**
   * Subclasses expose this through their own Ant attribute setter, such as setName.
   */
  protected final void setValue(String value) {
    _value = value;
  }

  public abstract String getName();
  
  private String _value;
}
