package oracle.bali.xml.model;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.BaliElEvaluator;
import oracle.bali.xml.metadata.CoreMetadataEvaluator;
import oracle.bali.xml.metadata.LayeredMetadataEvaluator;
import oracle.bali.xml.metadata.MetadataException;
import oracle.bali.xml.metadata.MetadataFunction;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.model.metadata.functions.GetUniqueValueFunction;

import org.w3c.dom.Node;

/**
 * An XML-specific metadata evaluator.  This is a thin layer over the {@link
 * CoreMetadataEvaluator} that provides implicit values via the {@link
 * XmlContext} and {@link AbstractModel}, for use as expression variables.<br>
 */
public class XmlMetadataEvaluator extends CoreMetadataEvaluator
{
  /**
   * Creates a new XML-specific metadata evaluator.
   * This uses a default {@link GrammarResolver}.  Model may be null, for limited cases.<br>
   *
   * @param provider provides the metadata layers
   * @param grammarProvider provides the grammar context
   * @param model the data model, or null
   */
  public XmlMetadataEvaluator(
    MetadataProvider provider,
    GrammarProvider  grammarProvider,
    AbstractModel    model)
  {
    // The default resolver is built from the same grammar provider.
    this(provider, grammarProvider, new GrammarResolver(grammarProvider), model);
  }

  /**
   * Creates a new XML-specific metadata evaluator.
   * Model may be null, for limited cases.<br>
   *
   * @param provider provides the metadata layers
   * @param grammarProvider provides the grammar context
   * @param grammarResolver the resolver for the grammar definitions
   * @param model the data model, or null
   */
  public XmlMetadataEvaluator(
    MetadataProvider provider,
    GrammarProvider  grammarProvider,
    GrammarResolver  grammarResolver,
    AbstractModel    model)
  {
    super(provider, grammarResolver);

    // The "model" variable is always defined, even with a null value. The context-derived
    // variables exist only when a model is given.
    getImplicitObjects().put("model", model);
    if (model != null)
    {
      XmlContext context = model.getContext();

      getImplicitObjects().put("context", context);
      // A model is expected to have a non-null context here.
      getImplicitObjects().put("locale", context.getLocale());
      getImplicitObjects().put("grammarProvider", context.getGrammarProvider());
    }

    _model = model;
  }

  /**
   * The metadata function <code>md:getUniqueValue(prefix)</code>: the
   * {@link GetUniqueValueFunction} for the model and key being evaluated.
   * Only to be called from expressions.
   */
  public static Object getUniqueValue(String prefix)
    throws MetadataException
  {
    return _GET_UNIQUE_VALUE.evaluate(BaliElEvaluator.getImplicitObjects(), new Object[] { prefix });
  }

  /** 
   * <p>Obtains metadata, using a layer ID and cache key.  Verifies the
   * model lock when a node is given.<br>
   */
  @Override
  protected final LayeredMetadataEvaluator.MetadataInfo getLayerMetadataInfo(Object layerId, Object cacheKey, Node objectToLoad)
  {
    // The lock is checked only when both a model and a node are present, so lookups without a node
    // skip it.
    if ((_model != null) && (objectToLoad != null))
      _model.__verifyLock();

    return super.getLayerMetadataInfo(layerId, cacheKey, objectToLoad);
  }

  private final AbstractModel _model;

  private static final MetadataFunction _GET_UNIQUE_VALUE = new GetUniqueValueFunction();

  static
  {
    try
    {
      BaliElEvaluator.registerFunction("getUniqueValue",
                                       XmlMetadataEvaluator.class.getMethod("getUniqueValue",
                                                                            String.class));
    }
    catch (NoSuchMethodException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
