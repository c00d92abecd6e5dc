package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: List of types that need to be treated as simple types for the purpose of 
 * generation.
 * <pre>
 * Specify list of types that need to be treated as simple types for the purpose of generation. 
 * For example:
 * &lt;treatAsSimpleTypes&gt;
 *          &lt;type name="{<namespace-URI>}TypeName1"/&gt;
 *          &lt;type name="{<namesapce-URI>}TypeName2"/&gt;
 * &lt;treatAsSimpleTypes&gt;
 * </pre>
 */
public class TreatAsSimpleTypes extends MetadataCollection {
  /**
   * The type values are collected with duplicates removed.
   */
  public TreatAsSimpleTypes() {
    super();    
  }
}
