package oracle.bali.xml.metadata.standalone;

import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The metadata of a grammar namespace in a standalone metadata file: the
 * items of the namespace itself (which are also the global metadata), and the
 * metadata of its global elements and global attributes.
 */
public final class GrammarMetadata
{
  /**
   * @return the namespace the metadata is about, or null for no namespace
   */
  public String getTargetNamespace()
  {
    // An empty targetNamespace attribute in the file also gives null.
    return _targetNamespace;
  }

  /**
   * @return the items of the namespace by item name; values are Strings or
   *         StructuredMetadataBeans
   */
  public Map<QualifiedName, Object> getMetadataMap()
  {
    // These are also the global metadata of the namespace.
    return _metadataMap;
  }

  /**
   * @return the metadata of the global elements by element name
   */
  public Map<QualifiedName, ElementMetadata> getElementMetadataMap()
  {
    return _elementMetadataMap;
  }

  /**
   * @return the metadata of the global attributes by attribute name
   */
  public Map<QualifiedName, AttributeMetadata> getAttributeMetadataMap()
  {
    return _attributeMetadataMap;
  }

  /**
   * Only the reader in this package makes these. It keeps the maps as given, and the reader passes
   * unmodifiable ones.
   */
  GrammarMetadata(
    String                                  targetNamespace,
    Map<QualifiedName, Object>              metadataMap,
    Map<QualifiedName, ElementMetadata>     elementMetadataMap,
    Map<QualifiedName, AttributeMetadata>   attributeMetadataMap)
  {
    _targetNamespace = targetNamespace;
    _metadataMap = metadataMap;
    _elementMetadataMap = elementMetadataMap;
    _attributeMetadataMap = attributeMetadataMap;
  }

  private final String _targetNamespace;
  private final Map<QualifiedName, Object> _metadataMap;
  private final Map<QualifiedName, ElementMetadata> _elementMetadataMap;
  private final Map<QualifiedName, AttributeMetadata> _attributeMetadataMap;
}
