package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: What qualified/unqualified name to treat as a simple type.
 * Usage: Set the qualified/unqualified type attribute. For example:
 * <pre>
 * &lt;treatTypeAsSimple type="type_name"&gt;
 * </pre>
 */
public class TreatTypeAsSimple {

  public TreatTypeAsSimple() {    
  }
  
  /**
   * A null type is logged and skipped instead of failing the build.
   */
  public void setType(String type) {
    _type = type;
  }
  
  public String getType() {
    return _type;
  }
  
  private String _type;
}
