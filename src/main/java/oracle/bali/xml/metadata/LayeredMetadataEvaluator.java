package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * A MetadataEvaluator that looks an item up in layers: the key itself first,
 * then the keys whose metadata also applies to it (see {@link #getLayers}).
 * The first layer with a value for the item gives the result.  Text values
 * have their expressions evaluated (with the implicit objects of this
 * evaluator) and are then converted by {@link #convertValue}.  Values are
 * worked out at each request, since providers may change underneath.
 */
public abstract class LayeredMetadataEvaluator
  implements MetadataEvaluator
{
  /**
   * The result of evaluating a metadata value.
   */
  public static class MetadataInfo
  {
    /**
     * @param value the value
     */
    public MetadataInfo(Object value)
    {
      this.value = value;
    }

    /** The value. */
    public final Object value;
  }

  /**
   * @param provider the provider of the raw metadata, or null for none
   */
  protected LayeredMetadataEvaluator(MetadataProvider provider)
  {
    // A null provider is replaced, so no lookup has to check for null.
    _provider = (provider != null)? provider: NullMetadataProvider.getInstance();
    // Field initializers run before this body, so the map of implicit objects already exists when
    // it is handed to the expression evaluator.
    _elEvaluator = new BaliElEvaluator(_provider, _implicitObjects);
  }

  /**
   * Returns the value of the item from the first layer of the key that has
   * it.
   */
  public Object getMetadataItem(Object key, Object itemKey, Node node)
  {
    // Layers are tried most specific first. A layer with no item, an item that evaluates to null,
    // or an expression that fails passes on to the next layer.
    for (Object layerId : getLayers(key))
    {
      MetadataInfo info = getLayerMetadataInfo(layerId, itemKey, node);
      if (info != null && info.value != null)
        return info.value;
    }

    return null;
  }

  /**
   * Returns the global metadata of the provider.
   */
  public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName name)
  {
    return _provider.getGlobalMetadata(name);
  }

  /**
   * Returns the pseudo keys of the provider.
   */
  public Collection<XmlKey> getPseudoXmlKeys(XmlKey key)
  {
    return _provider.getPseudoXmlKeys(key);
  }

  /**
   * Returns the keys whose metadata applies to a key, most specific first.
   * This implementation returns the key alone.
   */
  protected List<Object> getLayers(Object key)
  {
    return Collections.singletonList(key);
  }

  /**
   * Obtains the value of an item in one layer: the raw value from the
   * provider, with expressions evaluated for the node and text converted.
   * @param layerId the key of the layer
   * @param itemKey the name of the item
   * @param objectToLoad the node the key stands for, or null
   * @return the value, or null if the layer has no such item or its value
   *         cannot be evaluated (which is logged)
   */
  protected LayeredMetadataEvaluator.MetadataInfo getLayerMetadataInfo(
    Object layerId,
    Object itemKey,
    Node   objectToLoad)
  {
    Object rawValue = _provider.getMetadataItem(layerId, itemKey);
    // Non-text values, such as structured beans, are returned as they are, without evaluation or
    // conversion.
    if (!(rawValue instanceof String))
      return (rawValue != null)? new MetadataInfo(rawValue): null;

    try
    {
      Object value = _elEvaluator.evaluateValue((String)rawValue, Object.class, layerId,
                                                objectToLoad).value;
      // Only text results are converted; an expression that yields another object is returned
      // unchanged.
      if (value instanceof String)
        value = convertValue(itemKey, (String)value);

      return new MetadataInfo(value);
    }
    catch (MetadataException e)
    {
      // The failure is logged rather than thrown, so the remaining layers can still supply a
      // value.
      _LOGGER.log(Level.WARNING, "Metadata item " + itemKey + " of " + layerId +
                  " could not be evaluated", e);
      return null;
    }
  }

  /**
   * Converts the text of an item to its Java value.  This implementation
   * returns the text.
   */
  protected Object convertValue(Object itemKey, String text)
    throws MetadataException
  {
    return text;
  }

  /**
   * @return the implicit objects of expressions by name; owners of the
   *         evaluator may add to them
   */
  protected Map<String, Object> getImplicitObjects()
  {
    return _implicitObjects;
  }

  private final MetadataProvider _provider;
  private final Map<String, Object> _implicitObjects = new HashMap<String, Object>();
  private final BaliElEvaluator _elEvaluator;

  private static final Logger _LOGGER = Logger.getLogger(LayeredMetadataEvaluator.class.getName());
}
