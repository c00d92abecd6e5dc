package oracle.bali.xml.model.annotation.impl;

import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.ProxyMetadataProvider;

/**
 *  A <code>ProxyMetadataProvider</code> implementation that delegates to an underlying
 *  <code>MetadataProvider</code> that uses <code>XmlKeys</code> to provide metadata, but
 *  supports the <code>QualifiedName</code> behavior of an <code>AnnotationMetadataProvider</code>.
 *  This provider is meant to be used by XML grammars that use an <code>XmlKeyMetadataProvider</code>
 *  and also have an <code>AnnotationGrammar</code>.
 */

public class XmlKeyBackedAnnotationMetadataProvider
   extends ProxyMetadataProvider
{

  /**
   *  Creates a new <code>XmlKeyBackedAnnotationMetadataProvider</code> delegating to
   *  the specified <code>XmlKey</code> backed <code>MetadataProvider</code>.
   *
   *  @param xmlKeyBasedMetadataProvider The underlying <code>MetadataProvider</code>
   */

  public XmlKeyBackedAnnotationMetadataProvider(MetadataProvider xmlKeyBasedMetadataProvider)
  {
    super(xmlKeyBasedMetadataProvider);
  }


  /**
   *  Returns a <code>Map</code> of the metadata associated with the specified identifying
   *  <code>Object</code> key. A <code>QualifiedName</code> key is converted to an element
   *  <code>XmlKey</code> before delegating.
   *
   *  @param key An <code>Object</code> identifying what metadata to return
   *
   *  @return A <code>Map</code> of the metadata associated with the key. This can be <code>null</code>
   *          if no metadata is associated with the provided key.
   */

  @Override
  public Map getMetadata(Object key)
  {
    return super.getMetadata(_convertToElementXmlKey(key));
  }


  /**
   *  Returns the specific <code>Object</code> value associated with the specified metadata key
   *  and the identifier. A <code>QualifiedName</code> key is converted to an element
   *  <code>XmlKey</code> before delegating.
   *
   *  @param key An <code>Object</code> identifying what metadata to return
   *  @param itemKey An <code>Object</code> that identifies what specific metadata to return
   *
   *  @return The <code>Object</code> value stored in the metadata under the specified itemKey.
   *          This can be <code>null</code> either if the metadata key is invalid or there is no
   *          associated item for the specified itemKey.
   */

  @Override
  public Object getMetadataItem(Object key, Object itemKey)
  {
    return super.getMetadataItem(_convertToElementXmlKey(key), itemKey);
  }

 
  /**
   * Only QualifiedName keys are converted, so an XmlKey or any other key passes through unchanged.
   */
  private Object _convertToElementXmlKey(Object key)
  {
    Object convertedKey = key;
    if (key instanceof QualifiedName)
    {
      QualifiedName qName = (QualifiedName) key;
      // A qualified name is always treated as an element, never an attribute, to match annotation
      // property defs built from global elements.
      convertedKey = ImmutableXmlKey.createElementKey(qName);
    }
    // Null and other non-QualifiedName keys are passed to the delegate as given.
    return convertedKey;
  }
}
