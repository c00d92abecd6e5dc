package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Collection of resources to the directories that contain the dependent schemas. 
 * This is mainly used for imported/included schemas.
  * <pre>
 * Use valid Ant resource collection types such as {@link org.apache.tools.ant.types.Resource}, 
 * {@link org.apache.tools.ant.types.ResourceCollection}, {@link org.apache.tools.ant.types.resources.FileResource}, etc. 
 * For example:
 * &lt;importSchemaPath&gt;
 *          &lt;resource file="{$oracleHome}/seed/my-lib/dependent-dir" /&gt;
 *          &lt;resource file="{$oracleHome}/seed/my-lib/dependent-dir-1" /&gt;
 * &lt;importSchemaPath&gt;
 * </pre>
 */
public class ImportSchemaPath extends PathCollection {

  public ImportSchemaPath() {
    super();
  }

  @Override
  protected String getElementNameImpl() {
    return "importSchemaPath";
  }

  /**
   * Every resource must point to an existing directory, since they are used as search roots for
   * dependent schemas, not as individual schema files.
   */
  @Override
  protected boolean isDirectory() {
    return true;
  }
}
