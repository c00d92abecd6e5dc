package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Whether to generate model groups for model elements.
 * Usage: Set the value attribute as true or false to indicate to generate model groups. For example:
 * <pre>
 * &lt;generateModelGroups  value="true|false"&gt;
 * </pre>
 */
public class GenerateModelGroups {

  public GenerateModelGroups() {
  }

  public void setValue(String value) {
    _value = value;
  }

  public String getValue() {
    return _value;
  }

  /**
   * Boolean.parseBoolean is case-insensitive, so "True" gives true, while null or any other text
   * gives false.
   */
  public boolean getBoolValue() {
    return Boolean.parseBoolean(_value);
  }

  private String _value;
 }
