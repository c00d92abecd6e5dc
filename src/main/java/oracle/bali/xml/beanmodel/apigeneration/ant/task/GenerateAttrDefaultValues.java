package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Whether to generate default values for attributes.
 * Usage: Set the value attribute as true or false to indicate to generate default value. For example:
 * <pre>
 * &lt;generateAttrDefaultValues value="true|false"&gt;
 * </pre>
 */
public class GenerateAttrDefaultValues {

  public GenerateAttrDefaultValues() {
  }

  public void setValue(String value) {
    _value = value;
  }

  public String getValue() {
    return _value;
  }

  /**
   * Boolean.parseBoolean is case-insensitive, so "TRUE" gives true, while null, "yes" or "1" give
   * false.
   */
  public boolean getBoolValue() {
    return Boolean.parseBoolean(_value);
  }

  private String _value;
 }
