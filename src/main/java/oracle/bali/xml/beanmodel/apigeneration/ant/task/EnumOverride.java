package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Overrides values for a specified enum type
 * Usage: Supply a name for the enum and list of override values. For example:
 * <pre>
 * &lt;enumOverride enumType="EnumUnqualifiedType" values="A B C"/&gt;
 * </pre>
 * This example specifies an enum override for an enum named EnumUnqualifiedType.. 
 * The value of the override is A, B and C.
*/
public class EnumOverride {

  /**
   * Ant fills this element through setEnumType and setValues.
   */
  public EnumOverride() {
  }

  public void setEnumType(String type) {
    _enumType = type;
  }

  public String getEnumType() {
    return _enumType;
  }

  /**
   * The values are one whitespace-separated string, for example "A B C", which is split into
   * tokens when the task runs.
   */
  public void setValues(String values) {
    _values = values;
  }

  public String getValues() {
    return _values;
  }

  private String _enumType;
  private String _values;
}
