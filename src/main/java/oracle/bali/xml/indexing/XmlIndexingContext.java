package oracle.bali.xml.indexing;

import java.net.URL;

/**
 * Abstract indexing context for use with contextual indexing factories.
 * 
 * Subclasses can provide additional public methods for use within the
 * IndexingFactory instances.  However, care must be taken that each
 * context integrates the documents the same so that an index stays in sync.
 *
 */
public abstract class XmlIndexingContext
{
    /**
     * The URL of the node being indexed.
     * @return URL
     */
    public abstract URL getNodeUrl();
}
