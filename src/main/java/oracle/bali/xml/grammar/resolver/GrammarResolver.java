package oracle.bali.xml.grammar.resolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.schema.xsi.XsiTypeElementDefProvider;

/**
 * Answers grammar questions for one document over a GrammarProvider: the
 * grammars by namespace, and the fixed-attribute variants of element
 * definitions (the <code>xsi:type</code> variants, see
 * {@link XsiTypeElementDefProvider}).  Listeners are told when the
 * provider's grammars change: first <code>invalidate</code>, then
 * <code>grammarResolverChanged</code>.
 */
public class GrammarResolver
{
  /**
   * @param provider the provider of the grammars
   */
  public GrammarResolver(GrammarProvider provider)
  {
    _provider = provider;
    // This listener is never removed in this class.
    _provider.addGrammarProviderListener(new ProviderListener());
  }

  /**
   * @return the grammar of a namespace (null for no namespace), or null
   */
  public Grammar getGrammarForNamespace(String namespace)
  {
    return _provider.getGrammarForNamespace(namespace);
  }

  /**
   * @return the grammars of the provider
   */
  public Collection<Grammar> getGrammars()
  {
    // The result is a snapshot copy of the provider's grammars at the time of the call.
    return Collections.unmodifiableCollection(
      new ArrayList<Grammar>(_provider.getGrammarMap().values()));
  }

  /**
   * Returns the name of the attribute whose value selects a variant of an
   * element definition.
   * @param elementDef an element definition
   * @return the attribute name (<code>xsi:type</code>), or null if the
   *         definition has no variants
   */
  public QualifiedName getFixedAttributeName(ElementDef elementDef)
  {
    return hasFixedAttributeElementDefs(elementDef) ?
      XsiTypeElementDefProvider.XSI_TYPE_ATTR_NAME : null;
  }

  /**
   * @return true if the element definition has fixed-attribute variants
   */
  public boolean hasFixedAttributeElementDefs(ElementDef elementDef)
  {
    return !getFixedAttributeElementDefs(elementDef).isEmpty();
  }

  /**
   * Returns the fixed-attribute variants of an element definition: one per
   * named, non-abstract type of the resolver's grammars derived from the
   * element's type.  The same objects are returned until the grammars change.
   * @param elementDef an element definition, or a variant (which has none)
   * @return the variants, never null
   */
  public Collection<FixedAttributeElementDef> getFixedAttributeElementDefs(
    ElementDef elementDef)
  {
    // Variants have no variants of their own, and null gives an empty list.
    if (elementDef == null || elementDef instanceof FixedAttributeElementDef)
      return Collections.emptyList();

    // The variants are computed under the lock, so each definition's list is built once between
    // grammar changes.
    synchronized (_variants)
    {
      // The map uses identity, so two distinct but equal definitions are cached separately.
      List<FixedAttributeElementDef> variants = _variants.get(elementDef);
      if (variants == null)
      {
        variants = _xsiTypeProvider.getFixedAttributeElementDefs(elementDef,
                                                                 getGrammars());
        _variants.put(elementDef, variants);
      }
      return variants;
    }
  }

  /**
   * Returns the variant of an element definition selected by an attribute
   * value.  For <code>xsi:type</code> the value is the type's qualified name
   * in the form <code>{namespace}name</code> (just <code>name</code> for no
   * namespace).
   * @param elementDef the element definition
   * @param attributeName the discriminating attribute's name
   * @param value the attribute's value
   * @return the variant, or null if there is none for the value
   */
  public FixedAttributeElementDef getFixedAttributeElementDef(
    ElementDef    elementDef,
    QualifiedName attributeName,
    String        value)
  {
    if (value == null)
      return null;

    for (FixedAttributeElementDef variant :
         getFixedAttributeElementDefs(elementDef))
    {
      QualifiedName name = variant.getQualifiedName();
      // Both the value and the attribute name must match. The attribute name is rebuilt from the
      // variant's attribute namespace and local name.
      if (value.equals(name.getAttributeValue()) &&
          QualifiedName.getQualifiedName(name.getAttributeNamespace(),
                                         name.getAttributeName()).equals(attributeName))
      {
        return variant;
      }
    }
    return null;
  }

  /**
   * Adds a listener told when the grammars change.
   */
  public void addGrammarResolverListener(GrammarResolverListener listener)
  {
    _listeners.add(listener);
  }

  /**
   * Removes a listener added with addGrammarResolverListener.
   */
  public void removeGrammarResolverListener(GrammarResolverListener listener)
  {
    _listeners.remove(listener);
  }

  /**
   * Drops what was derived from the grammars and tells the listeners, first
   * with <code>invalidate</code>, then with
   * <code>grammarResolverChanged</code>.
   */
  protected void fireGrammarResolverChanged()
  {
    synchronized (_variants)
    {
      // The cache is cleared before any listener is told, so listeners that ask again get variants
      // built from the new grammars.
      _variants.clear();
    }

    GrammarResolverEvent event = new GrammarResolverEvent(this);
    // Every listener gets invalidate before any listener gets grammarResolverChanged.
    for (GrammarResolverListener listener : _listeners)
      listener.invalidate(event);
    for (GrammarResolverListener listener : _listeners)
      listener.grammarResolverChanged(event);
  }

  // --------------------------------------------------------------------------

  private class ProviderListener
    implements GrammarProviderListener
  {
    @Override
    public void grammarsChanged(GrammarProvider provider)
    {
      // This runs on the thread that fired the provider's notice.
      fireGrammarResolverChanged();
    }
  }

  private final GrammarProvider _provider;
  private final List<GrammarResolverListener> _listeners =
    new CopyOnWriteArrayList<GrammarResolverListener>();
  private final Map<ElementDef, List<FixedAttributeElementDef>> _variants =
    new IdentityHashMap<ElementDef, List<FixedAttributeElementDef>>();
  private final XsiTypeElementDefProvider _xsiTypeProvider =
    new XsiTypeElementDefProvider();
}
