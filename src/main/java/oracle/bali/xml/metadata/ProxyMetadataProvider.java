package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * A MetadataProvider that passes every request to another provider.
 * Subclasses override the requests they want to change.
 */
public class ProxyMetadataProvider
  implements MetadataProvider
{
  /**
   * @param provider the provider that answers the requests
   */
  public ProxyMetadataProvider(MetadataProvider provider)
  {
    // Must not be null: every request dereferences it without a check.
    _provider = provider;
  }

  /**
   * Answers from the underlying provider.
   */
  public Map getMetadata(Object key)
  {
    // Each request reads the field once, so a concurrent swap affects only later requests.
    return _provider.getMetadata(key);
  }

  /**
   * Answers from the underlying provider.
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    return _provider.getMetadataItem(key, itemKey);
  }

  /**
   * Answers from the underlying provider.
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    return _provider.getGlobalMetadata(name);
  }

  /**
   * Answers from the underlying provider.
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    return _provider.getPseudoXmlKeys(key);
  }

  /**
   * Makes another provider answer the requests from now on.
   */
  protected void setUnderlyingMetadataProvider(MetadataProvider provider)
  {
    _provider = provider;
  }

  /**
   * Volatile so that a provider swapped in by setUnderlyingMetadataProvider is seen by requests on
   * other threads without locking.
   */
  private volatile MetadataProvider _provider;
}
