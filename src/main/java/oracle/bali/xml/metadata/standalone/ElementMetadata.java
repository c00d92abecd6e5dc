package oracle.bali.xml.metadata.standalone;

import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The metadata of an element in a standalone metadata file: its items, the
 * metadata of its attributes and of its child elements (local elements are
 * nested in their parents), and the metadata groups it uses.
 */
public final class ElementMetadata
{
  /**
   * @return the namespace of the element, or null for none
   */
  public String getTargetNamespace()
  {
    return _name.getNamespace();
  }

  /**
   * @return the local name of the element
   */
  public String getElementName()
  {
    return _name.getName();
  }

  /**
   * @return the qualified name of the element; for a variant told apart by
   *         the fixed value of an attribute, a name carrying that attribute
   */
  public QualifiedName getQualifiedName()
  {
    // Variants of one element get different names, so they stay apart as keys in the maps of their
    // parent.
    return _name;
  }

  /**
   * @return the items of the element by item name; values are Strings or
   *         StructuredMetadataBeans
   */
  public Map<QualifiedName, Object> getMetadataMap()
  {
    return _metadataMap;
  }

  /**
   * @return the metadata of the element's attributes by attribute name
   */
  public Map<QualifiedName, AttributeMetadata> getAttributeMetadataMap()
  {
    return _attributeMetadataMap;
  }

  /**
   * @return the metadata of the element's local child elements by name
   */
  public Map<QualifiedName, ElementMetadata> getElementMetadataMap()
  {
    // Nested element metadata is kept here, not among the global elements of the grammar metadata.
    return _elementMetadataMap;
  }

  /**
   * @return the metadata groups the element uses, in file order
   */
  public List<MetadataGroup> getMetadataGroups()
  {
    // The groups are shared instances: several elements may list the same one, and a group can
    // list itself through its own elements.
    return _metadataGroups;
  }

  /**
   * Only the reader in this package makes these. It keeps the maps and the list as given, and the
   * reader passes unmodifiable ones.
   */
  ElementMetadata(
    QualifiedName                         name,
    Map<QualifiedName, Object>            metadataMap,
    Map<QualifiedName, AttributeMetadata> attributeMetadataMap,
    Map<QualifiedName, ElementMetadata>   elementMetadataMap,
    List<MetadataGroup>                   metadataGroups)
  {
    _name = name;
    _metadataMap = metadataMap;
    _attributeMetadataMap = attributeMetadataMap;
    _elementMetadataMap = elementMetadataMap;
    _metadataGroups = metadataGroups;
  }

  private final QualifiedName _name;
  private final Map<QualifiedName, Object> _metadataMap;
  private final Map<QualifiedName, AttributeMetadata> _attributeMetadataMap;
  private final Map<QualifiedName, ElementMetadata> _elementMetadataMap;
  private final List<MetadataGroup> _metadataGroups;
}
