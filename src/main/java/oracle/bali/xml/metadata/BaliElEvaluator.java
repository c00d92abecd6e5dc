package oracle.bali.xml.metadata;

import java.beans.FeatureDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.el.ArrayELResolver;
import jakarta.el.BeanELResolver;
import jakarta.el.CompositeELResolver;
import jakarta.el.ELContext;
import jakarta.el.ELException;
import jakarta.el.ELResolver;
import jakarta.el.ExpressionFactory;
import jakarta.el.FunctionMapper;
import jakarta.el.ListELResolver;
import jakarta.el.MapELResolver;
import jakarta.el.PropertyNotWritableException;
import jakarta.el.ResourceBundleELResolver;
import jakarta.el.ValueExpression;
import jakarta.el.VariableMapper;

import org.w3c.dom.Node;

/**
 * Evaluates the expressions in metadata values, such as
 * <code>${md:getTranslatedString("NAME")}</code>, with the Expression
 * Language.  Expressions can use the implicit objects given to the evaluator
 * (such as <code>model</code>, <code>context</code> or <code>locale</code>),
 * the implicit objects <code>key</code> and <code>node</code> of the value
 * being evaluated, and the metadata functions (prefix <code>md</code>):
 * <ul>
 * <li><code>md:getTranslatedString(name)</code>: the string with that name in
 *     the resource bundle named by the <code>defaultBundle</code> metadata of
 *     the key, or else of the key's namespace, for the implicit
 *     <code>locale</code> (or the default locale).</li>
 * </ul>
 * and those registered with {@link #registerFunction}.
 * A value without an expression is returned as it is.
 */
public class BaliElEvaluator
{
  /**
   * @param provider the provider of the metadata the functions read (such as
   *        the default bundle)
   * @param implicitObjects the implicit objects by name, or null for none; the
   *        map is read at each evaluation, so later changes to it count
   */
  public BaliElEvaluator(MetadataProvider provider, Map<String, Object> implicitObjects)
  {
    _provider = provider;
    _implicitObjects = implicitObjects;
  }

  /**
   * Evaluates a metadata value.
   * @param value the raw value, which may contain expressions
   * @param expectedType the type the result is coerced to
   * @param key the key the value belongs to (implicit object <code>key</code>), or null
   * @param node the node the key stands for (implicit object <code>node</code>), or null
   * @return the result
   * @throws MetadataException if the expression is not valid or fails
   */
  public LayeredMetadataEvaluator.MetadataInfo evaluateValue(
    String value,
    Class  expectedType,
    Object key,
    Node   node)
    throws MetadataException
  {
    // A value with no expression, null included, comes back as it is and is not coerced to
    // expectedType.
    if (value == null || (value.indexOf("${") < 0 && value.indexOf("#{") < 0))
      return new LayeredMetadataEvaluator.MetadataInfo(value);

    // Each call gets a fresh map, so key and node never leak into the shared implicit objects.
    // They replace any implicit objects of the same name.
    Map<String, Object> objects = new HashMap<String, Object>();
    if (_implicitObjects != null)
      objects.putAll(_implicitObjects);
    objects.put("key", key);
    objects.put("node", node);

    // The outer evaluation is saved and restored in finally, so a function that evaluates another
    // value on this thread still leaves the outer key in place. Being a ThreadLocal, it keeps
    // concurrent evaluations apart.
    _Evaluation previous = _sCurrent.get();
    _sCurrent.set(new _Evaluation(_provider, key, objects));
    try
    {
      ELContext context = new _Context(objects);
      ValueExpression expression = _sFactory.createValueExpression(context, value, expectedType);
      return new LayeredMetadataEvaluator.MetadataInfo(expression.getValue(context));
    }
    catch (ELException e)
    {
      throw new MetadataException("Metadata expression \"" + value + "\" failed", e);
    }
    finally
    {
      _sCurrent.set(previous);
    }
  }

  /**
   * The metadata function <code>md:getTranslatedString</code>: returns a
   * translated string of the bundle of the key being evaluated.  Only to be
   * called from expressions.
   * @param name the name of the string in the bundle
   * @return the translated string
   * @throws MissingResourceException if there is no bundle or no
   *         such string
   */
  public static String getTranslatedString(String name)
  {
    // Outside an evaluation this is null, and the next line throws NullPointerException.
    _Evaluation evaluation = _sCurrent.get();
    String bundleName = evaluation.getBundleName();
    if (bundleName == null)
      throw new MissingResourceException("No defaultBundle metadata for " +
                                                   evaluation._key, null, name);

    // If locale is missing, or is not a Locale, the default locale is used.
    Object locale = evaluation._objects.get("locale");
    ResourceBundle bundle =
      ResourceBundle.getBundle(bundleName,
                               (locale instanceof Locale)? (Locale)locale: Locale.getDefault());
    return bundle.getString(name);
  }

  /**
   * Registers a metadata function for the expressions of all evaluators, under
   * the prefix <code>md</code>.
   * @param name the name of the function
   * @param function a static method; it can read the implicit objects of the
   *        evaluation that calls it with {@link #getImplicitObjects}
   */
  public static void registerFunction(String name, Method function)
  {
    // Functions are resolved when an expression is parsed, so registering here affects every
    // evaluator from then on. A name that is already registered, getTranslatedString included, is
    // replaced. ConcurrentHashMap rejects a null name or method.
    _FUNCTIONS.put(name, function);
  }

  /**
   * Returns the implicit objects of the evaluation running on this thread.
   * Only to be called from metadata functions.
   */
  public static Map<String, Object> getImplicitObjects()
  {
    // Outside an evaluation this throws NullPointerException.
    return _sCurrent.get()._objects;
  }

  /**
   * What the metadata functions need to know about the current evaluation.
   */
  private static final class _Evaluation
  {
    _Evaluation(MetadataProvider provider, Object key, Map<String, Object> objects)
    {
      _provider = provider;
      _key = key;
      _objects = objects;
    }

    /**
     * The defaultBundle of the key, or else of its namespace.
     */
    String getBundleName()
    {
      if (_provider == null || _key == null)
        return null;

      Object name = _provider.getMetadataItem(_key, XmlMetadataConstants.DEFAULT_BUNDLE);
      // Keys with node type 0 never fall back to their namespace key.
      if (name == null && _key instanceof XmlKey && ((XmlKey)_key).getNodeType() != 0)
      {
        name = _provider.getMetadataItem(ImmutableXmlKey.getNamespaceKey((XmlKey)_key),
                                        XmlMetadataConstants.DEFAULT_BUNDLE);
      }

      // The name is trimmed, so whitespace around the bundle name in metadata does not break the
      // lookup.
      return (name != null)? name.toString().trim(): null;
    }

    final MetadataProvider _provider;
    final Object _key;
    final Map<String, Object> _objects;
  }

  /**
   * The context of one evaluation.
   */
  private static final class _Context
    extends ELContext
  {
    _Context(Map<String, Object> objects)
    {
      // The composite asks its resolvers in this order. BeanELResolver comes last because it
      // accepts any base and would otherwise take maps, lists and bundles. The true arguments make
      // those resolvers read only.
      _resolver = new CompositeELResolver();
      _resolver.add(new _ImplicitObjectResolver(objects));
      _resolver.add(new MapELResolver(true));
      _resolver.add(new ListELResolver(true));
      _resolver.add(new ArrayELResolver(true));
      _resolver.add(new ResourceBundleELResolver());
      _resolver.add(new BeanELResolver(true));
    }

    @Override
    public ELResolver getELResolver()
    {
      return _resolver;
    }

    @Override
    public FunctionMapper getFunctionMapper()
    {
      return _sFunctions;
    }

    @Override
    public VariableMapper getVariableMapper()
    {
      return _variables;
    }

    private final CompositeELResolver _resolver;

    /**
     * Variables belong to this context only, so none carry over from one evaluation to the next.
     */
    private final VariableMapper _variables = new VariableMapper()
    {
      @Override
      public ValueExpression resolveVariable(String variable)
      {
        return _variableMap.get(variable);
      }

      @Override
      public ValueExpression setVariable(String variable, ValueExpression expression)
      {
        return _variableMap.put(variable, expression);
      }

      private final Map<String, ValueExpression> _variableMap =
        new HashMap<String, ValueExpression>();
    };
  }

  /**
   * Resolves the top-level names of the implicit objects, read only.
   */
  private static final class _ImplicitObjectResolver
    extends ELResolver
  {
    _ImplicitObjectResolver(Map<String, Object> objects)
    {
      _objects = objects;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
      // The property is left unresolved so that the resolvers that follow can handle it.
      if (!_isImplicitObject(base, property))
        return null;

      context.setPropertyResolved(base, property);
      return _objects.get(property);
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property)
    {
      if (!_isImplicitObject(base, property))
        return null;

      context.setPropertyResolved(base, property);
      Object value = _objects.get(property);
      // An object mapped to null reports Object.class.
      return (value != null)? value.getClass(): Object.class;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
      if (_isImplicitObject(base, property))
        throw new PropertyNotWritableException("Implicit object " + property + " is read only");
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
      if (!_isImplicitObject(base, property))
        return false;

      context.setPropertyResolved(base, property);
      return true;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
    {
      return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
      return (base == null)? String.class: null;
    }

    private boolean _isImplicitObject(Object base, Object property)
    {
      // containsKey is used so that a name mapped to null, such as a null key or node, still
      // resolves to null and is not passed on to the other resolvers.
      return base == null && _objects.containsKey(property);
    }

    private final Map<String, Object> _objects;
  }

  /**
   * The metadata functions.
   */
  private static final class _Functions
    extends FunctionMapper
  {
    @Override
    public Method resolveFunction(String prefix, String localName)
    {
      // Any other prefix resolves to no function.
      return _FUNCTION_PREFIX.equals(prefix)? _FUNCTIONS.get(localName): null;
    }
  }

  private static Map<String, Method> _createFunctions()
  {
    Map<String, Method> functions = new ConcurrentHashMap<String, Method>();
    try
    {
      functions.put("getTranslatedString",
                    BaliElEvaluator.class.getMethod("getTranslatedString", String.class));
    }
    catch (NoSuchMethodException e)
    {
      // getTranslatedString must stay public, static and take one String, or this class fails to
      // initialize.
      throw new IllegalStateException(e);
    }

    return functions;
  }

  private final MetadataProvider _provider;
  private final Map<String, Object> _implicitObjects;

  private static final String _FUNCTION_PREFIX = "md";
  private static final Map<String, Method> _FUNCTIONS = _createFunctions();

  private static final FunctionMapper _sFunctions = new _Functions();
  /**
   * This needs an EL implementation on the class path.
   */
  private static final ExpressionFactory _sFactory = ExpressionFactory.newInstance();
  private static final ThreadLocal<_Evaluation> _sCurrent = new ThreadLocal<_Evaluation>();
}
