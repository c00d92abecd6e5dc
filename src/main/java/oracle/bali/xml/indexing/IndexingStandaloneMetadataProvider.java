/*
 * Metadata provider that passes each XmlKey through an IndexingMetadataMapper, with schemaLookup
 * false, before the standalone layer lookup, so keys from other namespaces reach their
 * definitions.
 */
package oracle.bali.xml.indexing;

import java.util.Map;

import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileRegistry;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataProvider;

public class IndexingStandaloneMetadataProvider extends StandaloneMetadataProvider
{
    public IndexingStandaloneMetadataProvider(MetadataProvider base,
                                              StandaloneMetadataFileRegistry registry,
                                              IndexingMetadataMapper mapper)
    {
        super(base, registry);
        _mapper = mapper;
    }

    @Override
    protected Map getLayerMetadata(Object key)
    {
        // only deal with XmlKeys
        if (!(key instanceof XmlKey))
        {
            // Keys of other types get no layer metadata here and are not passed to the superclass.
            return null;
        }

        XmlKey xmlKey = (XmlKey) key;

        if (_mapper != null)
        {
            xmlKey = _mapper.getXmlKeyFor(xmlKey, false);
        }

        return super.getLayerMetadata(xmlKey);
    }

    private IndexingMetadataMapper _mapper;
}
