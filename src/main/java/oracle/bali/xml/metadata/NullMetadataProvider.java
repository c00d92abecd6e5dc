package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * A MetadataProvider that has no metadata.
 */
public final class NullMetadataProvider
  implements MetadataProvider
{
  /**
   * @return the provider
   */
  public static NullMetadataProvider getInstance()
  {
    return _sInstance;
  }

  /**
   * @return null, as there is no metadata
   */
  public Map getMetadata(Object key)
  {
    // Callers must handle null here, unlike the list methods, which answer with empty lists.
    return null;
  }

  /**
   * @return null, as there is no metadata
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    return null;
  }

  /**
   * @return an empty list, as there is no metadata
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    return Collections.emptyList();
  }

  /**
   * @return an empty collection, as there is no metadata
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    return Collections.emptyList();
  }

  /**
   * Private so that getInstance is the only way to obtain the provider.
   */
  private NullMetadataProvider()
  {
  }

  /**
   * Created once during class initialization, so getInstance never returns null, needs no locking,
   * and every caller shares this stateless instance.
   */
  private static final NullMetadataProvider _sInstance = new NullMetadataProvider();
}
