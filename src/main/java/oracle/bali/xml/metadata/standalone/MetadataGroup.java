package oracle.bali.xml.metadata.standalone;

import java.util.Collections;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * A named set of attribute and child element metadata that several elements
 * of a standalone metadata file share.
 */
public final class MetadataGroup
{
  /**
   * @return the name of the group
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @return the metadata of the attributes by attribute name
   */
  public Map<QualifiedName, AttributeMetadata> getAttributeMetadataMap()
  {
    return _attributeMetadataMap;
  }

  /**
   * @return the metadata of the child elements by element name
   */
  public Map<QualifiedName, ElementMetadata> getElementMetadataMap()
  {
    return _elementMetadataMap;
  }

  /**
   * The maps are filled by the reader after the group is made, since groups
   * may refer to themselves.
   */
  MetadataGroup(
    String                                name,
    Map<QualifiedName, AttributeMetadata> attributeMetadataMap,
    Map<QualifiedName, ElementMetadata>   elementMetadataMap)
  {
    _name = name;
    // These are read-only views over maps that the reader keeps filling, so the group shows its
    // full content once reading is done, even though it was handed to elements earlier.
    _attributeMetadataMap = Collections.unmodifiableMap(attributeMetadataMap);
    _elementMetadataMap = Collections.unmodifiableMap(elementMetadataMap);
  }

  private final String _name;
  private final Map<QualifiedName, AttributeMetadata> _attributeMetadataMap;
  private final Map<QualifiedName, ElementMetadata> _elementMetadataMap;
}
