package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: What fromType/toType name to use when generating code.
 * Usage: Set the fromType and toType attributes. For example:
 * <pre>
 * &lt;typeMapping fromType="from-type" toType="into-type"&gt;
 * </pre>
 */
public class TypeMapping {

  public TypeMapping() {    
  }
  
  /**
   * If either this or toType is missing, the mapping is skipped with only a log message.
   */
  public void setFromType(String type) {
    _fromType = type;
  }
  
  public String getFromType() {
    return _fromType;
  }

  public void setToType(String type) {
    _toType = type;
  }
  
  public String getToType() {
    return _toType;
  }
  
  private String _fromType;
  private String _toType;
}
