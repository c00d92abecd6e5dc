package oracle.bali.xml.metadata.standalone;

import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The metadata of an attribute in a standalone metadata file.
 */
public final class AttributeMetadata
{
  /**
   * @return the local name of the attribute
   */
  public String getAttributeName()
  {
    // This is only the local part; the namespace is in the qualified name.
    return _name.getName();
  }

  /**
   * @return the qualified name of the attribute
   */
  public QualifiedName getAttributeQualifiedName()
  {
    return _name;
  }

  /**
   * @return the items of the attribute by item name; values are Strings or
   *         StructuredMetadataBeans
   */
  public Map<QualifiedName, Object> getMetadataMap()
  {
    return _metadataMap;
  }

  /**
   * Only the reader in this package makes these. It keeps the map as given, and the reader passes
   * an unmodifiable one.
   */
  AttributeMetadata(QualifiedName name, Map<QualifiedName, Object> metadataMap)
  {
    _name = name;
    _metadataMap = metadataMap;
  }

  private final QualifiedName _name;
  private final Map<QualifiedName, Object> _metadataMap;
}
