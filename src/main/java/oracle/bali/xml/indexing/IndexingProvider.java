/*
 * Resolves the IndexingFactory instances that should index a given element or attribute.
 * Construction reads each standalone metadata file into a per-file map through a shared static
 * parser. getIndexingFactories may first remap the key through the mapper;
 * getIndexingFactoriesImpl then looks the key up in every file and turns the reference and
 * indexingFactory values into factory objects. It also adds built-in factories for the two
 * schema-instance location attributes and caches the list per key. Factory objects are cached
 * statically by their metadata string, so all providers share them.
 */
package oracle.bali.xml.indexing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.metadata.BaliElEvaluator;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.LayeredMetadataEvaluator;
import oracle.bali.xml.metadata.MetadataException;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFile;

/**
 * Provider for getting the IndexingFactory instances of an element or attribute.
 * The factory classes are taken from the reference and indexingFactory metadata
 * of the given standalone metadata files; the schemaLocation and
 * noNamespaceSchemaLocation attributes always get the built-in factories.
 * The Class must be an instance of {@link IndexingFactory}.
 *
 */
public class IndexingProvider
{
    /**
     * Without an evaluator, factory values are used directly as class names.
     */
    public IndexingProvider(IndexingMetadataMapper mapper, Set<StandaloneMetadataFile> files)
    {
        this(mapper, files, null);
    }

    public IndexingProvider(IndexingMetadataMapper mapper,
                            Set<StandaloneMetadataFile> files,
                            MetadataProvider indexingMDProvider)
    {
        _mapper = mapper;

        // With a metadata provider, factory values are evaluated as expressions before being used;
        // see _getIndexingFactories.
        if (indexingMDProvider != null)
        {
            _evaluator = new BaliElEvaluator(indexingMDProvider, null);
        }

        // With an empty set, _metadataList stays null, and only the built-in schema-location
        // factories can be returned.
        if (!files.isEmpty())
        {
            _metadataList = new ArrayList<Map<XmlKey, Map<QualifiedName, List<String>>>>();

            for (StandaloneMetadataFile file : files)
            {
                // use the parser to get the values for these metadata files
                Map<XmlKey, Map<QualifiedName, List<String>>> metadata = _parser.getMetadataMap(file);
                // Because the parser is static, a file already parsed, even by another provider,
                // reuses the map cached for its URL.
                _metadataList.add(metadata);
            }
        }
    }

    /**
     * The mapper is asked with schemaLookup true, and its key replaces both names, so an attribute
     * from another namespace can resolve to a schema-layer definition before lookup. The result is
     * null when nothing matches.
     */
    public final List<IndexingFactory> getIndexingFactories(QualifiedName elementQN, QualifiedName attrQN, String value)
    {
        if (_mapper != null)
        {
            XmlKey newKey = _mapper.getXmlKeyFor(_getXmlKey(elementQN, attrQN), true);
            elementQN = newKey.getElementQName();
            attrQN = newKey.getAttributeQName();
        }

        return getIndexingFactoriesImpl(elementQN, attrQN, value);
    }

    /**
     * Returns an immutable empty list; subclasses can override this to supply entries for comment
     * text.
     */
    public List<IndexingFactory.IndexEntry> getCommentIndexEntries(String value)
    {
        return Collections.emptyList();
    }

    /**
     * Results, including null, are cached per XmlKey in _factoryMap, and the check uses
     * containsKey, so a cached null is returned without being recomputed. Factories follow the
     * file iteration order, and within one file reference values come before indexingFactory
     * values, following the order of _qnList.
     */
    protected List<IndexingFactory> getIndexingFactoriesImpl(QualifiedName elementQN,
                                                            QualifiedName attrQN,
                                                            String value)
    {
        // Look to see if we have already retrieved the IndexingFactory
        XmlKey key = _getXmlKey(elementQN, attrQN);
        if (_factoryMap.containsKey(key))
        {
            return _factoryMap.get(key);
        }

        List<IndexingFactory> factories = null;

        if (_metadataList != null)
        {
            for (Map<XmlKey, Map<QualifiedName, List<String>>> metadata : _metadataList)
            {

                if (metadata.containsKey(key))
                {
                    Map<QualifiedName, List<String>> factoryMap = metadata.get(key);

                    for (QualifiedName qName : _qnList)
                    {
                        if (factoryMap.containsKey(qName))
                        {
                            if (factories == null)
                            {
                                factories = new ArrayList<IndexingFactory>();
                            }

                            factories.addAll(_getIndexingFactories(factoryMap.get(qName)));
                        }
                    }
                }
            }
        }
        // The built-ins are added on top of any factories from metadata. For example,
        // xsi:schemaLocation given a reference value in a file yields that factory followed by the
        // built-in schema-location factory.
        if (attrQN != null)
        {// Nodes for attributes
            if (NO_NAMESPACE.equals(attrQN))
            {
                if (factories == null)
                {
                    factories = new ArrayList<IndexingFactory>();
                }
                factories.addAll(
                        _getIndexingFactories(
                                Collections.singletonList(
                                        NO_SCHEMA_LOC_REF_FACTORY_CLASS)));
            }

            if (SCHEMA_LOCATION.equals(attrQN))
            {
                if (factories == null)
                {
                    factories = new ArrayList<IndexingFactory>();
                }
                factories.addAll(
                        _getIndexingFactories(
                                Collections.singletonList(
                                        SCHEMA_LOC_REF_FACTORY_CLASS)));
            }
        }

        // Use the key and put into map for next time
        _factoryMap.put(key, factories);

        return factories;
    }

    /**
     * There are three cases. No attribute gives an element key. A namespaced attribute gives a
     * global attribute key that ignores the element, so xsi:schemaLocation on any element shares
     * one cache entry. An unqualified attribute gives a key local to its element.
     */
    private XmlKey _getXmlKey(QualifiedName elementQN,
                              QualifiedName attrQN)
    {
        XmlKey key = null;
        if (attrQN == null)
        {
            key = ImmutableXmlKey.createElementKey(elementQN);
        }
        else if (attrQN.getNamespace() != null)
        {
            key = ImmutableXmlKey.createAttributeKey(attrQN);
        }
        else
        {
            key = ImmutableXmlKey.createAttributeKey(elementQN, attrQN);
        }
        return key;
    }

    /**
     * Turns each metadata string into a factory and skips any that fail. Failures are logged at
     * WARNING, and because they are not cached they are tried again on later calls.
     */
    private Collection<IndexingFactory> _getIndexingFactories(List<String> classes)
    {
        ArrayList<IndexingFactory> factories = new ArrayList<IndexingFactory>();
        for (String clazz : classes)
        {
            try
            {
                // Load that class with the name = classname
                IndexingFactory factory = null;

                // The static cache is keyed by the raw metadata string before evaluation, so one
                // instance serves every provider that uses that string.
                if (_factoryClassMap.containsKey(clazz))
                {
                    factory = (IndexingFactory) _factoryClassMap.get(clazz);
                }
                else
                {
                    String classStr = clazz;

                    // Without an evaluator the value is used as the class name directly
                    if (_evaluator != null)
                    {
                        try
                        {
                            // If the evaluated value is an IndexingFactory, it is used as is;
                            // otherwise it is cast to String and taken as a class name. Any other
                            // type makes the cast throw, and the outer catch logs it.
                            LayeredMetadataEvaluator.MetadataInfo info = _evaluator.evaluateValue(clazz,
                                                                                                  Object.class,
                                                                                                  null,
                                                                                                  null);

                            if (info.value instanceof IndexingFactory)
                            {
                                factory = (IndexingFactory) info.value;
                            }
                            else
                            {
                                classStr = (String) info.value;
                            }
                        }
                        catch (MetadataException e)
                        {
                            // When evaluation fails, the raw string is still tried as a class name
                            // below.
                            _LOGGER.log(Level.WARNING, "Unable to evaluate value: {0}", clazz);
                        }
                    }

                    if (factory == null)
                    {
                        // The name is converted to a Class through the javaclass simple type
                        // converter. A class that does not implement IndexingFactory leaves
                        // factory null and is skipped without a warning.
                        SimpleTypeConverter converter = JavaTypeManager.getInstance().getSimpleTypeConverter(XmlMetadataConstants.TYPE_JAVACLASS);
                        Class factoryClass = (Class) converter.convertToJavaType(classStr, null);

                        if (IndexingFactory.class.isAssignableFrom(factoryClass))
                        {
                            // This needs an accessible no-argument constructor; any failure here
                            // reaches the outer catch.
                            factory = (IndexingFactory) factoryClass.newInstance();
                        }
                    }

                    if (factory != null)
                    {
                        _factoryClassMap.put(clazz, factory);
                    }
                }

                if (factory != null)
                {
                    factories.add(factory);
                }
            }
            catch (Exception e)
            {// If there was an problem finding the class then ignore
                _LOGGER.log(Level.WARNING, "Unable to load class: {0}", clazz);
            }
        }
        return factories;
    }

    /**
     * Built-in factories for the xsi schemaLocation and noNamespaceSchemaLocation attributes; they
     * are loaded through the same path as metadata values.
     */
    private static final String SCHEMA_LOC_REF_FACTORY_CLASS = "oracle.bali.xml.gui.jdev.dependency.url.SchemaLocReferenceFactory";
    private static final String NO_SCHEMA_LOC_REF_FACTORY_CLASS = "oracle.bali.xml.gui.jdev.dependency.url.NoSchemaLocReferenceFactory";
    private static final QualifiedName REFERENCE_FACTORY = QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", "reference");
    private static final QualifiedName INDEXING_FACTORY = QualifiedName.getQualifiedName("http://xmlns.oracle.com/bali/xml/metadata/model", "indexingFactory");

    private static final QualifiedName SCHEMA_LOCATION = QualifiedName.getQualifiedName("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
    private static final QualifiedName NO_NAMESPACE = QualifiedName.getQualifiedName("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation");

    /**
     * The order of _qnList decides factory order, and this same list object is handed to _parser.
     */
    private static final ArrayList<QualifiedName> _qnList = new ArrayList<QualifiedName>();
    private static final IndexingMetadataParser _parser;
    private static final ConcurrentHashMap _factoryClassMap;
    private static final Logger _LOGGER;

    private IndexingMetadataMapper _mapper;
    private BaliElEvaluator _evaluator = null;
    private List<Map<XmlKey, Map<QualifiedName, List<String>>>> _metadataList;

    /**
     * Runs after the field initialisers above, so _qnList exists and is filled before _parser is
     * created with it.
     */
    static
    {
        _qnList.add(REFERENCE_FACTORY);
        _qnList.add(INDEXING_FACTORY);

        _parser = new IndexingMetadataParser(_qnList);
        _factoryClassMap = new ConcurrentHashMap();
        _LOGGER = Logger.getLogger(IndexingProvider.class.getName());
    }

    /**
     * Per-provider cache keyed by the XmlKey built after any mapper remapping; entries are never
     * removed.
     */
    private HashMap<XmlKey, List<IndexingFactory>> _factoryMap = new HashMap<XmlKey, List<IndexingFactory>>();
}
