package oracle.bali.xml.model.annotation.impl;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.resolver.GrammarResolverAdapter;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.model.annotation.AnnotationGrammar;
import oracle.bali.xml.model.annotation.AnnotationPropertyDef;

import org.w3c.dom.Node;

public class XmlGrammarBackedAnnotationGrammar
  extends AnnotationGrammar
{

  /**
   * A null resolver fails here with a NullPointerException. The listener keeps the cached map in
   * step with the resolver.
   */
  public XmlGrammarBackedAnnotationGrammar(GrammarResolver grammarResolver)
  {
    _grammarResolver = grammarResolver;
    _grammarResolverListener = new GrammarResolverListener();
    _grammarResolver.addGrammarResolverListener(_grammarResolverListener);
  }


  /**
   *  Returns all global element definitions in all grammars of the resolver
   *
   *  @param contextNode Ignored
   *
   *  @return A <code>Map<QualifiedName, AnnotationPropertyDef></code> of all of the available global
   *          element definitions. The <code>Map</code> contents should be treated as immutable.
   */

  @Override
  public Map<QualifiedName, AnnotationPropertyDef> getAnnotationPropertyDefMap(Node contextNode)
  {
    // The context node plays no part, so every node gets the same shared map.
    return this.getAllAnnotationPropertyDefs();
  }


  /**
   *  Utility method to produce a <code>Map<QualifiedName, AnnotationPropertyDef></code> of all global
   *  element definitions in all grammars of the resolver. This method always returns the same underlying
   *  <code>Map</code> instance until the resolver is invalidated.
   *
   *  @return A <code>Map<QualifiedName, AnnotationPropertyDef></code> of all of the available global
   *          element definitions. The <code>Map</code> contents should be treated as immutable.
   */

  protected final Map<QualifiedName, AnnotationPropertyDef> getAllAnnotationPropertyDefs()
  {
    // Built lazily and reused until a resolver invalidate event clears it; the unsynchronized
    // check can let concurrent callers build the map twice.
    if (_cachedPropertyDefMap == null)
    {
      // Create a new cached property def map:
      Map<QualifiedName, AnnotationPropertyDef> newPropertyDefMap =   new LinkedHashMap<QualifiedName, AnnotationPropertyDef>();

      // Collect the globals from every grammar of our resolver:
      Collection grammars = _grammarResolver.getGrammars();
      Iterator iter = grammars.iterator();
      while (iter.hasNext())
      {
        Grammar g = (Grammar) iter.next();
        this.addPropertyDefsFromGrammar(newPropertyDefMap, g);
      }

      // Published only after it is filled, so callers never see a partly built map in the cache.
      _cachedPropertyDefMap = newPropertyDefMap;
    }
    return _cachedPropertyDefMap;
  }


  /**
   *  Iterates through all global <code>ElementDef</code> instances in the specified <code>Grammar</code>
   *  and hands each <code>ElementDef</code> to the <code>addPropertyDefForElement</code> method.
   *
   *  @param propertyDefMap The passed-in <code>Map</code> into which all global <code>ElementDef</code> should be added
   *  @param g The <code>Grammar</code> to scan for global <code>ElementDef</code>.
   */

  protected final void addPropertyDefsFromGrammar(Map<QualifiedName, AnnotationPropertyDef> propertyDefMap, Grammar g)
  {
    // Add all global ElementDefs in this grammar:
    Collection globalElementDefs = g.getElementDefs();
    Iterator iter = globalElementDefs.iterator();
    while (iter.hasNext())
    {
      ElementDef globalElementDef = (ElementDef) iter.next();
      this.addPropertyDefForElement(propertyDefMap, globalElementDef);
    }
  }


  /**
   *  Adds a new <code>XmlElementBackedAnnotationPropertyDef</code> for the specified <code>ElementDef</code>.
   *  
   *  @param propertyDefMap The passed-in <code>Map</code> into which the property def should be added
   *  @param globalElementDef The passed-in <code>ElementDef</code> from which the property def should be generated
   */

  protected void addPropertyDefForElement(Map<QualifiedName, AnnotationPropertyDef> propertyDefMap, ElementDef globalElementDef)
  {
    QualifiedName name = globalElementDef.getQualifiedName();
    // When grammars share a qualified name, the later grammar replaces the earlier entry. For
    // example, if grammars A and B both declare {ns}x, the map holds B's definition.
    propertyDefMap.put(name, new XmlElementBackedAnnotationPropertyDef(globalElementDef));
  }


  /**
   *  Responds to the <code>invalidate</code> event from the
   *  underlying resolver by clearing out the cache and telling the listeners.
   *
   *  @param e The <code>GrammarResolverEvent</code> from the underlying resolver
   */

  protected void handleGrammarResolverInvalidate(GrammarResolverEvent e)
  {
    // Clearing the cache makes the next lookup rebuild the map from the resolver's current
    // grammars; maps already handed out are left unchanged.
    _cachedPropertyDefMap = null;
    fireAnnotationGrammarEvent();
  }


  /**
   *  Responds to the changed event from the
   *  underlying resolver. The base implementation does nothing.
   *
   *  @param e The <code>GrammarResolverEvent</code> from the underlying resolver
   */

  protected void handleGrammarResolverChanged(GrammarResolverEvent e)
  {
    // Not currently implemented
  }


  /**
   *  Private class listens for the <code>GrammarResolverEvent</code> events that might require us to
   *  empty the cache.
   */

  private class GrammarResolverListener
    extends GrammarResolverAdapter
  {

    /**
     * Change events do not clear the cache; only invalidate does.
     */
    @Override
    public void grammarResolverChanged(GrammarResolverEvent e)
    {
      handleGrammarResolverChanged(e);
    }


    @Override
    public void invalidate(GrammarResolverEvent e)
    {
      handleGrammarResolverInvalidate(e);
    }
  }

  /**
   * The resolver holds the listener, and the listener refers back to this grammar through its
   * inner class, so the grammar is reachable for as long as the resolver is.
   */
  private final GrammarResolver _grammarResolver;
  private final GrammarResolverListener _grammarResolverListener;

  private Map<QualifiedName, AnnotationPropertyDef> _cachedPropertyDefMap;

}
