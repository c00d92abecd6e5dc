/*
 * Picks whitespace modes for element content and attribute values from the grammar types of the
 * model's documents, and falls back to the shared simple-collapse handler when the grammar gives
 * no answer. An element's definition is found through its parent's definition first and then
 * through the grammar for its namespace, and the mode comes from a simple type's whitespace facet
 * or a complex type's variety. Between beginCacheablePeriod and endCacheablePeriod, each thread
 * caches element definitions and namespace grammars. Outside that period every lookup goes to the
 * grammar provider. Modes per type sit in one static cache that every instance and thread shares.
 */
package oracle.bali.xml.model.misc;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.whitespace.SimpleCollapseWhitespaceHandler;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.dom.whitespace.WhitespaceMode;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ConstrainingFacet;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An implementation of WhitespaceHandler that is based on standard (W3C content
 * models) grammar information in an XML model.
 */
public class GrammarBasedWhitespaceHandler extends WhitespaceHandler
{
  /**
   * Creates a grammar-based whitespace handler based on an XmlModel.
   * @param model The model object.
   */
  public GrammarBasedWhitespaceHandler(XmlModel model)
  {
    // Held weakly so the handler does not keep the model alive; once the model is collected,
    // _provider returns null and every lookup falls through to the base handler.
    _model       = new WeakReference<XmlModel>(model);
  }
  
  /**
   * Must be paired with endCacheablePeriod on the same thread, because until then these maps hold
   * strong references to every element and grammar looked up on that thread; 27 and 10 are initial
   * capacities only.
   */
  public void beginCacheablePeriod()
  {
    _elementToElementDefCache.set(new HashMap(27));
    _namespaceToGrammar.set(new HashMap(10));
  }

  /**
   * After this, _getElementDef gets the immutable empty map and stores nothing, and
   * _getGrammarForNamespace queries the provider on every call.
   */
  public void endCacheablePeriod()
  {
    _elementToElementDefCache.set(null);
    _namespaceToGrammar.set(null);
  }
  
  /**
   * The attribute declaration on the owning element's definition is tried first, then a global
   * declaration in the grammar for the attribute's own namespace.
   */
  public WhitespaceMode getAttributeContentWhitespaceMode(TreeTraversal traversal,
                                                          Element owningElement,
                                                          String attrNamespace,
                                                          String attrLocalName)
  {
    AttributeDef attrDef = null;

    ElementDef elemDef = _getElementDef(traversal, owningElement);
    if (elemDef != null)
      attrDef = elemDef.getAttributeDefByName(attrNamespace, attrLocalName);
      
    if (attrDef == null)
    {
      Grammar grammar = _getGrammarForNamespace(attrNamespace);
      if (grammar != null)
        attrDef = grammar.getAttributeDefByName(attrLocalName);
    }
    
    // A declaration whose type yields no mode still falls back to the base handler instead of
    // returning null.
    if (attrDef != null)
    {
      Type type = attrDef.getType();
      WhitespaceMode mode = _getMode(type);
      _log(owningElement, type, mode);
      if (mode != null)
        return mode;
    }

    return _BASE.getAttributeContentWhitespaceMode(traversal,
                                                   owningElement,
                                                   attrNamespace,
                                                   attrLocalName);
  }

  /**
   * An explicitly specified mode always wins; after that the type's own mode, then the default for
   * simple or complex types, and only with no element definition the base handler.
   */
  protected WhitespaceMode getElementContentWhitespaceModeImpl(TreeTraversal traversal,
                                                               Element element,
                                                               WhitespaceMode specifiedMode)
  {
    if (specifiedMode != null)
      return specifiedMode;
    
    ElementDef elemDef = _getElementDef(traversal, element);
    if (elemDef != null)
    {
      Type type = elemDef.getType();
      WhitespaceMode mode = _getMode(type);
      _log(element, type, mode);
      
      if (mode != null)
        return mode;

      // Can we determine based on the kind of type?
      if (type instanceof SimpleType)
        return getDefaultModeForSimpleTypeElements();
      else if (type instanceof ComplexType)
        return getDefaultModeForComplexTypeElements();
    }
    
    // Fall back to the base handler
    return _BASE.getElementContentWhitespaceMode(traversal, element);
  }

  protected WhitespaceMode getDefaultModeForSimpleTypeElements()
  {
    return WhitespaceMode.MODE_COLLAPSE;
  }

  protected WhitespaceMode getDefaultModeForComplexTypeElements()
  {
    return WhitespaceMode.MODE_COLLAPSE;
  }

  /**
   * The cache tells apart a key never looked up (get returns null) from one looked up without a
   * result (_UNSET_VALUE), so misses are not recomputed during a cacheable period.
   */
  private ElementDef _getElementDef(TreeTraversal traversal, Element element)
  {
    String namespace = element.getNamespaceURI();
    Grammar grammar = _getGrammarForNamespace(namespace);
    if (grammar == null)
      return null;
    
    ElementDef elemDef;
    Map cacheMap = _getElementToElementDefCache();
    Object cached = cacheMap.get(element);
    if (cached == null)
    {
      elemDef = _getElementDefDirectly(traversal, grammar, element);
      // Identity check against the immutable empty map, since put on it would throw
      // UnsupportedOperationException outside a cacheable period.
      if (cacheMap != Collections.EMPTY_MAP)
      {
        if (elemDef == null)
          cacheMap.put(element, _UNSET_VALUE);
        else
          cacheMap.put(element, elemDef);
      }
    }
    else if (cached == _UNSET_VALUE)
    {
      elemDef = null;
    }
    else
    {
      elemDef = (ElementDef)cached;
    }

    return elemDef;
  }
  
  /**
   * The parent's definition is preferred over the namespace grammar's global definition, so an
   * element declared locally under its parent resolves to that local declaration.
   */
  private ElementDef _getElementDefDirectly(TreeTraversal traversal, 
                                            Grammar grammarForElemNs,
                                            Element element)
  {
    String elemNS = element.getNamespaceURI();
    String elemLocalName = DomUtils.getLocalName(element);

    // First try to get elementDef based on the parent element
    Node parent = traversal.getParentNode(element);
    if (DomUtils.isElement(parent))
    {
      // Recurses up the ancestor chain, one level per element depth; within a cacheable period
      // each ancestor is resolved once and reused by its siblings.
      ElementDef parentDef = _getElementDef(traversal, (Element)parent);
      if (parentDef != null)
      {
        ElementDef ourDef = parentDef.getElementDefByName(elemNS, elemLocalName);
        if (ourDef != null)
          return ourDef;
      }
    }
    
    // If that didn't work, try by namespace...
    if (grammarForElemNs != null)
    {
      return grammarForElemNs.getElementDefByName(elemLocalName);
    }

    return null;
  }
  
  private Map _getElementToElementDefCache()
  {
    Object got = _elementToElementDefCache.get();
    if (got == null)
      return Collections.EMPTY_MAP;

    return (Map)got;
  }
  
  /**
   * A null namespace is passed on as is and, being allowed as a HashMap key, is cached like any
   * other.
   */
  private Grammar _getGrammarForNamespace(String namespace)
  {
    Object cache = _namespaceToGrammar.get();
    GrammarProvider grammarProvider = _provider();

    if (cache == null)
    {
      return (grammarProvider != null) ?
        grammarProvider.getGrammarForNamespace(namespace) :
        null;
    }
    else
    {
      Map map = (Map)cache;
      Object fromCache = map.get(namespace);
      if (fromCache == null)
      {
        Grammar grammar = (grammarProvider != null) ?
          grammarProvider.getGrammarForNamespace(namespace) :
          null;

        if (grammar == null)
          map.put(namespace, _UNSET_VALUE);
        else
          map.put(namespace, grammar);

        return grammar;
      }
      else if (fromCache == _UNSET_VALUE)
      {
        return null;
      }
      else
      {
        return (Grammar)fromCache;
      }
    }
  }
  
  private GrammarProvider _provider()
  {
    XmlModel model = _model.get();
    return (model == null) ? null : model.getContext().getGrammarProvider();
  }
  
  /**
   * The static map is synchronized per call, but the get and the put are separate calls, so two
   * threads can both compute and store the mode for the same type; weak keys let unused types be
   * collected.
   */
  private WhitespaceMode _getMode(Type type)
  {
    Object cached = _sTypeToModeCache.get(type);
    if (cached == _UNSET_VALUE)
    {
      return null;
    }
    else if (cached != null)
    {
      return (WhitespaceMode)cached;
    }
    else
    {
      WhitespaceMode mode = _getModeDirectly(type);
      if (mode == null)
        _sTypeToModeCache.put(type, _UNSET_VALUE);
      else
        _sTypeToModeCache.put(type, mode);

      return mode;
    }
  }
  
  /**
   * A facet value other than preserve, replace or collapse, a missing facet, or any complex
   * variety outside the listed cases yields null, which sends callers to their fallbacks.
   */
  private WhitespaceMode _getModeDirectly(Type type)
  {
    if (type instanceof SimpleType)
    {
      SimpleType simple = (SimpleType)type;
      // 12 is the whiteSpace facet kind
      ConstrainingFacet whitespaceFacet = 
        TypeUtils.findFacet(simple, 12);
      if (whitespaceFacet != null)
      {
        String facetVal = whitespaceFacet.getConstraintValue();
        if ("preserve".equals(facetVal))
          return WhitespaceMode.MODE_PRESERVE;
        else if ("replace".equals(facetVal))
          return WhitespaceMode.MODE_REPLACE;
        else if ("collapse".equals(facetVal))
          return WhitespaceMode.MODE_COLLAPSE;
      }
    }
    else if (type instanceof ComplexType)
    {
      // Variety codes of the complex type's content
      switch (type.getVariety())
      {
        case 3 :
          return WhitespaceMode.MODE_COLLAPSE;
      
        case 4 :
          return WhitespaceMode.MODE_PRESERVE;
      
        case 5 :
          // Goes back through _getMode so the ancestor's result is cached too; an ancestor without
          // a whitespace facet breaks out and returns null.
          SimpleType simpleAncestor = TypeUtils.getSimpleTypeAncestor(type);
          if (simpleAncestor != null)
            return _getMode(simpleAncestor);
          break;
      
        case 6 :
          return WhitespaceMode.MODE_COLLAPSE;
      }      
    }
    
    return null;
  }
  
  /**
   * The level check avoids building the argument array when FINER logging is off; type must be
   * non-null here.
   */
  private static void _log(Element elem, Type type, WhitespaceMode mode)
  {
    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "Grammar-based whitespace handler: mode={0} type={1} elem={2}",
                  new Object[]{mode, type.getName(), elem.getNodeName()});
    }
  }
  
  /*************************************************************************
   * STATIC / INSTANCE VARIABLES
   *************************************************************************/
  
  private final WeakReference<XmlModel> _model;
  private final ThreadLocal _elementToElementDefCache = new ThreadLocal();
  private final ThreadLocal _namespaceToGrammar = new ThreadLocal();
  
  private static final Map  _sTypeToModeCache = Collections.synchronizedMap(new WeakHashMap());
  private static final Logger _LOGGER = Logger.getLogger(GrammarBasedWhitespaceHandler.class.getName());
  private static final WhitespaceHandler _BASE = 
    SimpleCollapseWhitespaceHandler.getSimpleCollapseWhitespaceHandler();
  
  /**
   * A private sentinel compared by identity, so it can never clash with a real ElementDef, Grammar
   * or WhitespaceMode stored in the caches.
   */
  private static final Object _UNSET_VALUE = new Object();
}
