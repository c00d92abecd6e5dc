package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: What namespace to exclude from generation.
 * Usage: Set the namespace attribute to specify the namespace to exclude. For example:
 * <pre>
 * &lt;skipNamespace namespace="my-namesapce"&gt;
 * </pre>
 */
public class SkipNamespace {

  public SkipNamespace() {    
  }
  
  /**
   * A null namespace is logged and skipped instead of failing the build.
   */
  public void setNamespace(String namespace) {
    _namespace = namespace;
  }
  
  public String getNamespace() {
    return _namespace;
  }
  
  private String _namespace;
}
