package oracle.bali.xml.beanmodel.apigeneration.method;

import oracle.bali.xml.beanmodel.apigeneration.Options;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.javatools.parser.java.v2.SourceFactory;

/**
 * Class representing the context of a MethodProvider. Used to provide
 * the objects necessary in generating a method for a particular GrammarComponent.
 *
 * @see oracle.bali.xml.beanmodel.apigeneration.method.MethodProvider
 */
public class MethodContext {

    /**
     * Creates a new MethodContext.
     *
     * @param factory the SourceFactory to be used to create any new Java
     * source model elements
     * @param options the Options in effect for this class generation
     * @param mdEvaluator a MetadataEvaluator to use in evaluating corresponding
     * metadata
     * @param parentClass the name of the class that contains methods generated
     * for this GrammarComponent
     */
    public MethodContext(SourceFactory factory,
                         Options options,
                         MetadataEvaluator mdEvaluator,
                         String parentClass) {
        // The context only holds the references it is given; nothing here checks them for null, so
        // callers must pass usable objects.
        this._factory = factory;
        this._options = options;
        this._mdEvaluator = mdEvaluator;
        this._parentClass = parentClass;
    }

    /**
     * Gets the SourceFactory to use when generating source model elements.
     *
     * @return the SourceFactory to use
     */
    public SourceFactory getSourceFactory(){
        // Every value is fixed at construction, so one context can be handed to all providers of a
        // component without changing between calls.
        return this._factory;
    }

    /**
     * Gets the Options currently in effect for the class being generated.
     *
     * @return the Options
     */
    public Options getOptions() {
        return this._options;
    }

    /**
     * Gets the MetadataEvaluator to use in evaluating metadata for the
     * GrammarComponent corresponding to this MethodContext.
     *
     * @return the MetadataEvaluator
     */
    public MetadataEvaluator getMetadataEvaluator() {
        return this._mdEvaluator;
    }

    /**
     * Gets the name of the class in which methods generated for this
     * GrammarComponent will appear.
     *
     * @return the name of the parent class
     */
    public String getParentClass() {
        // This is the name passed in at construction, used as given.
        return this._parentClass;
    }


    // the SourceFactory to use in generating any new Java source model
    // elements
    private final SourceFactory _factory;

    // the options in effect for this class generation
    private final Options _options;

    // the MetadataEvaluator to use in evaluating any metadata for this
    // MethodContext's GrammarComponent
    private final MetadataEvaluator _mdEvaluator;

    // the name of the class that contains the methods generated for this
    // MethodContext's GrammarComponent
    private final String _parentClass;


}
