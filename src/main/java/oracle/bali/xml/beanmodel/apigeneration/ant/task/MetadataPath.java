package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: Collection of resources to the metadata files to generate the beans against. 
 * Usage: Use valid Ant resource collection types such as {@link org.apache.tools.ant.types.Resource}, 
 * {@link org.apache.tools.ant.types.ResourceCollection}, {@link org.apache.tools.ant.types.resources.FileResource}, etc. 
 * For example:
 * <pre>
 * &lt;metadataPath&gt;
 *          &lt;resource file="{$oracleHome}/seed/my-lib/mds/my.mds/my.bs" /&gt;
 *          &lt;resource file="{$oracleHome}/seed/my-lib/mds/my1.mds/my2.bs" /&gt;
 * &lt;metadataPath&gt;
 * </pre>
 */
public class MetadataPath extends PathCollection {

  public MetadataPath() {
    super();
  }

  /**
   * Metadata entries are expected to be files, so the default isDirectory of false applies.
   */
  @Override
  protected String getElementNameImpl() {
    return "metadataPath";
  }
}
