package oracle.bali.xml.metadata.proxy;

import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.ProxyMetadataProvider;

/**
 * A MetadataProvider that stands for another one which can be exchanged, for
 * example when a document changes to another version of its grammar.  Users
 * keep the proxy; later requests go to the new provider.
 */
public class MetadataProviderProxy
  extends ProxyMetadataProvider
{
  /**
   * @param provider the provider that answers requests until it is changed
   */
  public MetadataProviderProxy(MetadataProvider provider)
  {
    super(provider);
  }

  /**
   * Makes a new provider answer the requests from now on.
   */
  public void changeUnderlyingMetadataProvider(MetadataProvider provider)
  {
    // Users keep the same proxy object; requests after this call go to the new provider.
    setUnderlyingMetadataProvider(provider);
  }
}
