package oracle.bali.xml.metadata.proxy;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * A MetadataProvider that stands for another one which can be exchanged, for
 * example when a document changes to another version of its grammar.  Users
 * keep the proxy; later requests go to the new provider.
 */
public class MetadataProviderProxy
  implements MetadataProvider
{
  /**
   * @param provider the provider that answers requests until it is changed
   */
  public MetadataProviderProxy(MetadataProvider provider)
  {
    _provider = provider;
  }

  /**
   * Makes a new provider answer the requests from now on.
   */
  public void changeUnderlyingMetadataProvider(MetadataProvider provider)
  {
    _provider = provider;
  }

  /**
   * Answers from the current underlying provider.
   */
  public Map getMetadata(Object key)
  {
    return _provider.getMetadata(key);
  }

  /**
   * Answers from the current underlying provider.
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    return _provider.getMetadataItem(key, itemKey);
  }

  /**
   * Answers from the current underlying provider.
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    return _provider.getGlobalMetadata(name);
  }

  /**
   * Answers from the current underlying provider.
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    return _provider.getPseudoXmlKeys(key);
  }

  private volatile MetadataProvider _provider;
}
