package oracle.bali.xml.indexing;

/**
 * Due to the fact that parsing of xml files can occur in a multi-threaded manner,
 * XmlIndexingContexts must be created on a per parser basis.
 * 
 * Implementors of this class can access information about the XML document that
 * is not provided by a normal SAX parse.  Such as Xml Documents that may include other
 * files (i.e. PD, XDP, etc.)
 *
 */
public interface ContextualIndexingFactory extends IndexingFactory
{
    /**
     * Called with the context for one parser, so an instance should not be shared across parsers
     * that run at the same time.
     */
    void setIndexingContext(XmlIndexingContext indexingCtx);
}
