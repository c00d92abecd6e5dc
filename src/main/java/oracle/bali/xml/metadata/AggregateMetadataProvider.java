package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * A MetadataProvider made of several providers.  For an item, the first
 * provider that has it wins; global metadata and pseudo keys are gathered
 * from all of them.
 */
public final class AggregateMetadataProvider
  implements MetadataProvider
{
  /**
   * Creates a provider that combines the given ones, in their order of
   * precedence.
   */
  public static MetadataProvider create(Collection<MetadataProvider> providers)
  {
    // The list is copied, so later changes to the caller's collection have no effect. An empty
    // collection gives a provider that has no metadata at all.
    return new AggregateMetadataProvider(new ArrayList<MetadataProvider>(providers));
  }

  /**
   * @return the items of the key from all providers, those of earlier
   *         providers taking precedence; null if none has any
   */
  public Map getMetadata(Object key)
  {
    Map result = null;
    // The loop runs from last to first so that putAll of an earlier provider overwrites a later
    // one. For example, if A and B both have item x, A's value ends up in the map.
    for (int i = _providers.size() - 1; i >= 0; i--)
    {
      Map metadata = _providers.get(i).getMetadata(key);
      if (metadata != null)
      {
        if (result == null)
          result = new HashMap();

        result.putAll(metadata);
      }
    }

    return result;
  }

  /**
   * @return the item from the first provider that has it, or null
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    for (MetadataProvider provider : _providers)
    {
      Object value = provider.getMetadataItem(key, itemKey);
      if (value != null)
        return value;
    }

    return null;
  }

  /**
   * @return the global items of all providers, in provider order
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    List<StructuredMetadataBean> result = new ArrayList<StructuredMetadataBean>();
    for (MetadataProvider provider : _providers)
    {
      List<StructuredMetadataBean> metadata = provider.getGlobalMetadata(name);
      if (metadata != null)
        result.addAll(metadata);
    }

    return result;
  }

  /**
   * @return the pseudo keys of all providers
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    // LinkedHashSet drops keys reported by several providers and keeps the order they were first
    // seen in.
    Set<XmlKey> result = new LinkedHashSet<XmlKey>();
    for (MetadataProvider provider : _providers)
    {
      // Each provider must return a collection here, never null, or addAll throws.
      result.addAll(provider.getPseudoXmlKeys(key));
    }

    return result;
  }

  private AggregateMetadataProvider(List<MetadataProvider> providers)
  {
    _providers = providers;
  }

  private final List<MetadataProvider> _providers;
}
