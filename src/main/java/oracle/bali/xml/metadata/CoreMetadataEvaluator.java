package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.grammar.GrammarUtils;

/**
 * The MetadataEvaluator for XmlKeys.  The layers of a key are the key, then
 * for an element variant told apart by a fixed attribute the plain element,
 * and for an attribute in a namespace on an element the global attribute.
 * Item text is converted to the type the metadata schemas declare for the
 * item (see {@link MetadataSchemaRegistry}).  The grammar resolver is the
 * implicit object <code>grammarResolver</code> of expressions.
 */
public class CoreMetadataEvaluator
  extends LayeredMetadataEvaluator
{
  /**
   * @param provider the provider of the raw metadata, or null for none
   * @param grammarResolver the grammars of the keys
   */
  public CoreMetadataEvaluator(MetadataProvider provider, GrammarResolver grammarResolver)
  {
    super(provider);
    getImplicitObjects().put("grammarResolver", grammarResolver);
  }

  @Override
  protected List<Object> getLayers(Object key)
  {
    // There are at most two layers, and the key itself always comes first.
    List<Object> layers = new ArrayList<Object>(2);
    layers.add(key);
    if (key instanceof XmlKey)
    {
      XmlKey xmlKey = (XmlKey)key;
      List<QualifiedName> path = xmlKey.getElementQNamePath();
      QualifiedName attributeName = xmlKey.getAttributeQName();
      if (attributeName == null)
      {
        QualifiedName last = xmlKey.getElementQName();
        // getPlainName returns the same instance for a plain element, so a different instance
        // marks a variant. Only the last step of the path is swapped, so the path [a, b'] gives
        // [a, b].
        if (last != null && GrammarUtils.getPlainName(last) != last)
        {
          List<QualifiedName> plainPath = new ArrayList<QualifiedName>(path);
          plainPath.set(plainPath.size() - 1, GrammarUtils.getPlainName(last));
          layers.add(ImmutableXmlKey.createElementKey(plainPath));
        }
      }
      else if (!path.isEmpty() && attributeName.getNamespace() != null)
      {
        layers.add(ImmutableXmlKey.createAttributeKey(attributeName));
      }
    }

    return layers;
  }

  @Override
  protected Object convertValue(Object itemKey, String text)
    throws MetadataException
  {
    // Item keys that are not QualifiedNames keep their raw text.
    if (!(itemKey instanceof QualifiedName))
      return text;

    return MetadataSchemaRegistry.getInstance().__convertValue((QualifiedName)itemKey, text);
  }
}
