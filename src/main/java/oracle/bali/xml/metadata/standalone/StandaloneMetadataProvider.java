package oracle.bali.xml.metadata.standalone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * A MetadataProvider that lays the metadata of standalone metadata files over
 * the metadata of a base provider: an item in the files wins over the same
 * item of the base provider.
 * <p>
 * The metadata of an XmlKey is found in the files about its namespace: a
 * namespace key has the items of the file itself; an element key those of the
 * element metadata reached by following its path from a global element
 * through nested element metadata (and the metadata groups on the way); an
 * attribute key those of the attribute metadata of its element, or of a
 * global attribute when it has no element.
 */
public class StandaloneMetadataProvider
  implements MetadataProvider
{
  /**
   * @param base the provider underneath, or null for none
   * @param registry the files
   */
  public StandaloneMetadataProvider(MetadataProvider base, StandaloneMetadataFileRegistry registry)
  {
    _base = base;
    _registry = registry;
  }

  /**
   * @return the items of the key in the base provider, overlaid by those in
   *         the files; null if neither has any
   */
  public Map getMetadata(Object key)
  {
    Map baseMetadata = (_base != null)? _base.getMetadata(key): null;
    Map layerMetadata = getLayerMetadata(key);
    // When only one side has items, that map is returned as it is, without a copy.
    if (baseMetadata == null || layerMetadata == null)
      return (layerMetadata != null)? layerMetadata: baseMetadata;

    // Copied so that the base provider's map is left unchanged; the layer's items replace base
    // items with the same name.
    Map result = new HashMap(baseMetadata);
    result.putAll(layerMetadata);
    return result;
  }

  /**
   * @return the item in the files, or else in the base provider
   */
  public Object getMetadataItem(Object key, Object itemKey)
  {
    Map layerMetadata = getLayerMetadata(key);
    Object value = (layerMetadata != null)? layerMetadata.get(itemKey): null;
    // A null item in the files falls through to the base, so a file cannot hide a base item by
    // leaving it empty.
    if (value == null && _base != null)
      value = _base.getMetadataItem(key, itemKey);

    return value;
  }

  /**
   * @return the namespace items with the name of every file, as beans, then
   *         those of the base provider
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    List<StructuredMetadataBean> result = new ArrayList<StructuredMetadataBean>();
    // Every file is searched, not just the files of the name's namespace; file beans come before
    // base beans, in the order the files were added.
    for (StandaloneMetadataFile file : _registry.__getStandaloneMetadataFiles())
    {
      Object value = file.getGrammarMetadata().getMetadataMap().get(name);
      if (value != null)
        result.add(StructuredMetadataBean.toBean(name, value));
    }

    if (_base != null)
    {
      List<StructuredMetadataBean> baseMetadata = _base.getGlobalMetadata(name);
      if (baseMetadata != null)
        result.addAll(baseMetadata);
    }

    return result;
  }

  /**
   * @return the keys of the element metadata that are variants (by a fixed
   *         attribute value) of the element of the key, next to it in the
   *         files, then those of the base provider
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    Set<XmlKey> result = new LinkedHashSet<XmlKey>();
    QualifiedName name = key.getElementQName();
    // Only plain element keys are handled; a key that is already a variant (its name carries an
    // attribute name) gets only the base provider's keys.
    if (key.getNodeType() == Node.ELEMENT_NODE && name.getAttributeName() == null)
    {
      List<QualifiedName> path = key.getElementQNamePath();
      List<QualifiedName> parentPath = path.subList(0, path.size() - 1);
      for (StandaloneMetadataFile file : _registry.__getStandaloneMetadataFiles(path.get(0).getNamespace()))
      {
        for (Map<QualifiedName, ElementMetadata> siblings : _getChildElementMaps(file, parentPath))
        {
          for (QualifiedName siblingName : siblings.keySet())
          {
            // A variant is a sibling named by this element's name plus an attribute name. The
            // plain name is compared by identity.
            if (siblingName.getAttributeName() != null &&
                GrammarUtils.getPlainName(siblingName) == name)
            {
              List<QualifiedName> variantPath = new ArrayList<QualifiedName>(parentPath);
              variantPath.add(siblingName);
              // The LinkedHashSet drops a variant found in several files or maps and keeps the
              // first order seen.
              result.add(ImmutableXmlKey.createElementKey(variantPath));
            }
          }
        }
      }
    }

    if (_base != null)
      result.addAll(_base.getPseudoXmlKeys(key));

    return result;
  }

  /**
   * Returns the items the files give for a key (this provider's layer), later
   * files overriding earlier ones.
   * @return the items by item name, or null if the files have none
   */
  protected Map getLayerMetadata(Object key)
  {
    if (!(key instanceof XmlKey))
      return null;

    XmlKey xmlKey = (XmlKey)key;
    List<QualifiedName> path = xmlKey.getElementQNamePath();
    QualifiedName attributeName = xmlKey.getAttributeQName();
    String namespace;
    // Node type 0 reads the key's own namespace; other keys take the namespace of their first path
    // element, or of the attribute when there is no element.
    if (xmlKey.getNodeType() == 0)
      namespace = xmlKey.getNamespace();
    else if (!path.isEmpty())
      namespace = path.get(0).getNamespace();
    else if (attributeName != null)
      namespace = attributeName.getNamespace();
    else
      return null;

    Map<QualifiedName, Object> result = null;
    for (StandaloneMetadataFile file : _registry.__getStandaloneMetadataFiles(namespace))
    {
      Map<QualifiedName, Object> metadata = _getFileMetadata(file, xmlKey);
      // Files with no items are skipped, so the result stays null when no file has any items and
      // the base provider alone decides.
      if (metadata != null && !metadata.isEmpty())
      {
        if (result == null)
          result = new HashMap<QualifiedName, Object>();

        // Files come in the order they were added, so later files override earlier items with the
        // same name.
        result.putAll(metadata);
      }
    }

    return result;
  }

  private Map<QualifiedName, Object> _getFileMetadata(StandaloneMetadataFile file, XmlKey key)
  {
    GrammarMetadata grammarMetadata = file.getGrammarMetadata();
    switch (key.getNodeType())
    {
      case 0:
        return grammarMetadata.getMetadataMap();

      case Node.ELEMENT_NODE:
        ElementMetadata element = _getElementMetadata(file, key.getElementQNamePath());
        return (element != null)? element.getMetadataMap(): null;

      case Node.ATTRIBUTE_NODE:
        AttributeMetadata attribute;
        // An attribute with no element path is looked up among the global attributes.
        if (key.getElementQNamePath().isEmpty())
        {
          attribute = grammarMetadata.getAttributeMetadataMap().get(key.getAttributeQName());
        }
        else
        {
          attribute = null;
          ElementMetadata owner = _getElementMetadata(file, key.getElementQNamePath());
          if (owner != null)
          {
            attribute = owner.getAttributeMetadataMap().get(key.getAttributeQName());
            // The element's own attributes are checked first, then its groups in order; the first
            // match wins.
            for (MetadataGroup group : owner.getMetadataGroups())
            {
              if (attribute == null)
                attribute = group.getAttributeMetadataMap().get(key.getAttributeQName());
            }
          }
        }

        return (attribute != null)? attribute.getMetadataMap(): null;

      default:
        return null;
    }
  }

  /**
   * The path must not be empty. The element's own nested elements are searched before those of its
   * groups, and the first match wins.
   */
  private ElementMetadata _getElementMetadata(StandaloneMetadataFile file, List<QualifiedName> path)
  {
    List<Map<QualifiedName, ElementMetadata>> maps =
      _getChildElementMaps(file, path.subList(0, path.size() - 1));
    for (Map<QualifiedName, ElementMetadata> map : maps)
    {
      ElementMetadata element = map.get(path.get(path.size() - 1));
      if (element != null)
        return element;
    }

    return null;
  }

  /**
   * Returns the maps of element metadata that may hold the children of the
   * element with the path: the global elements for an empty path, else the
   * nested elements of the element and of its groups.
   */
  private List<Map<QualifiedName, ElementMetadata>> _getChildElementMaps(
    StandaloneMetadataFile file,
    List<QualifiedName>    path)
  {
    List<Map<QualifiedName, ElementMetadata>> maps = new ArrayList<Map<QualifiedName, ElementMetadata>>();
    // An empty path means the top level, so the global element map is the only candidate.
    if (path.isEmpty())
    {
      maps.add(file.getGrammarMetadata().getElementMetadataMap());
      return maps;
    }

    // Recursion walks the path one element at a time. An unknown element gives an empty list, so
    // every lookup below it comes to null.
    ElementMetadata element = _getElementMetadata(file, path);
    if (element != null)
    {
      maps.add(element.getElementMetadataMap());
      for (MetadataGroup group : element.getMetadataGroups())
      {
        maps.add(group.getElementMetadataMap());
      }
    }

    return maps;
  }

  private final MetadataProvider _base;
  private final StandaloneMetadataFileRegistry _registry;
}
