package oracle.bali.xml.indexing;

import oracle.bali.xml.metadata.XmlKey;

/**
 * This is an interface for use with {@link IndexingProvider} that is used
 * to map metadata attributes in an XmlMetadataConstants.LAYER_USER layer
 * to an existing XmlMetadataConstants.LAYER_SCHEMA layer element or
 * attribute.  This is needed for elements/attributes specified in other
 * namespaces than the one containing the metadata definitions.  For example,
 * if %rootns:element/@attribute represents an attribute defined in the root
 * namespace and @rootns:localAttribute represents a local attribute defined in
 * the root namespace, then the following represents how this mapper could
 * be implemented:
 * 
 * XmlKey getXmlKeyFor(XmlKey key, boolean schemaLookup)
 * {
 *   XmlKey result = key;
 *   
 *   if (key.getAttributeQName() != null && "rootns".equals(key.getAttributeQName().getNamespace()))
 *   {
 *     result = ImmutableXmlKey.createAttributeKey(key.getElementQName(), key.getAttributeName().getName());
 *   }
 *   
 *   return result;
 * }
 * 
 *
 */
public interface IndexingMetadataMapper
{
    /**
     * The flag is true when IndexingProvider looks up factories and false when
     * IndexingStandaloneMetadataProvider reads layer metadata. The returned key is dereferenced by
     * both callers, so it must not be null; returning the argument unchanged keeps the lookup as
     * is.
     */
    public XmlKey getXmlKeyFor(XmlKey key, boolean schemaLookup);
}
