package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Collection of resources to the schemas. Usually one schema per resource. 
 * <pre>
 * Use valid Ant resource collection types such as {@link org.apache.tools.ant.types.Resource}, 
 * {@link org.apache.tools.ant.types.ResourceCollection}, {@link org.apache.tools.ant.types.resources.FileResource}, etc. 
 * For example:
 * &lt;schemaPath&gt;
 *          &lt;resource file="{$oracleHome}/seed/my-lib/my.xsd" /&gt;
 *          &lt;resource file="{$oracleHome}/seed/my-lib/my1.xsd" /&gt;
 * &lt;schemaPath&gt;
 * We do not recursively search directories.
 * </pre>
 */
public class SchemaPath extends PathCollection {
  public SchemaPath() {    
    super();
  }

  /**
   * Only listed files are used. Directories given here are not searched.
   */
  @Override
  protected String getElementNameImpl() {
    return "schemaPath";
  }
}
