package oracle.bali.xml.beanmodel.apigeneration.ant.task;

/**
 * Purpose: List of namespaces to skip.
 * <pre>
 * Usage: Use metadata tags to specify the namespaces that need to be excluded 
 * from the generation. For example:
 * &lt;skipNamespaces&gt;
 *          &lt;namespace name="{<namespace-URI1>}"/&gt;
 *          &lt;namespace name="{<namesapce-URI2>}"/&gt;
 * &lt;skipNamespaces&gt;
 * </pre>
 */
public class SkipNamespaces extends MetadataCollection {

  /**
   * The namespace values are collected with duplicates removed.
   */
  public SkipNamespaces() {
    super();
  }
}
