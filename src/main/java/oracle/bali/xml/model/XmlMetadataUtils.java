package oracle.bali.xml.model;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlKeyCreatable;
import oracle.bali.xml.share.ImmutableFilteredCollection;
import oracle.bali.xml.util.XmlKeyDisplayNameComparator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utilities for using XML-related metadata.
 */
public class XmlMetadataUtils {
  /**
   * Only an all static API class.
   */
  private XmlMetadataUtils() {
  }
  
  /**
   * Builds a map from each namespace's short display name back to the namespace itself. If two
   * namespaces share a display name, the later one in iteration order replaces the earlier entry.
   */
  public static Map buildNsDisplayNameMap(XmlMetadataResolver resolver, 
                                          Collection namespaces)
  {
    HashMap nsDisplayNameMap = new HashMap();
    Iterator iter = namespaces.iterator();
    while (iter.hasNext()) {
      String ns = (String)iter.next();
      // TODO: get translated string instead
      String nsDisplayName  = resolver.getShortDisplayName(ImmutableXmlKey.createNamespaceKey(ns)); 
      nsDisplayNameMap.put(nsDisplayName, ns);
    }
    return nsDisplayNameMap;
  }
  /**
   * Returns all of the XmlKeys that can be created
   * at the position pos, as a map from namespace display names
   * to sorted lists of XmlKeys, based on the current position in the model.
   * Groups the creatable keys by target namespace, then sorts each list.
   *
   * @param model model, current model containing node referenced by the position
   * @param pos position, node position in the model
   */
  public static Map getCreatableChildrenMap(AbstractModel model, DomPosition pos)
  {
    return groupKeysByNamespace(model, model.getXmlMetadataResolver().getCreateableChildrenXmlKeys(pos));
  }
  
  /**
   * Groups keys under the medium display name of their namespace. Non-element keys go under "XML",
   * and elements with no namespace go under the translated "OtherGroup" name. A null key
   * collection, or one that yields no groups, returns the shared immutable empty map.
   */
  public static Map groupKeysByNamespace(AbstractModel model, Collection keys)
  {
    if (keys == null)
      return Collections.EMPTY_MAP;
    
    // Build up a map from namespaces to lists of element keys
    Map firstMap = new HashMap();
    Iterator itor = keys.iterator();
    while (itor.hasNext()) {
      XmlKey key = (XmlKey)itor.next();
      Object group;
      // Every non-element key, such as a comment or text key, shares the single "XML" group
      // whatever its namespace.
      if (key.getNodeType() != Node.ELEMENT_NODE) {
        group = "XML";
      }
      else {
        String targetNamespace = key.getTargetNamespace();
        if (targetNamespace == null || targetNamespace.equals("")) {
          group = model.getTranslatedString("OtherGroup");
        }
        else {
          group = targetNamespace;
        }
      }
      Collection collectionForNs = (Collection)firstMap.get(group);
      if (collectionForNs == null) {
        collectionForNs = new ArrayList();
        firstMap.put(group, collectionForNs);
      }
      collectionForNs.add(key);
    }
    
    if (firstMap.isEmpty()) {
      return Collections.EMPTY_MAP;
    }

    // Realize into a map from namespace display names (NOT namespaces)
    // to sorted collections of element keys.  This is a TreeMap (which
    // is a sorted Map)
    Map realMap = new TreeMap(Collator.getInstance(model.getContext().getLocale()));
    XmlMetadataResolver resolver = model.getXmlMetadataResolver();
    Comparator keyComparator = new XmlKeyDisplayNameComparator(resolver);
    
    // The read lock is held while display names are resolved and keys are sorted, because the
    // comparator queries the resolver for each key's display name.
    model.acquireReadLock();
    try {
      // convert each namespace-group in firstMap to a list
      // of sorted XmlKeys ...
      itor = firstMap.entrySet().iterator();    
      while (itor.hasNext()) {
        Map.Entry entry = (Map.Entry)itor.next();
        String ns = (String)entry.getKey();
        // TODO: replace the constant should be a resolver thing
        String nsDisplayName; 
        // "XML" is used as its own display name. The "OtherGroup" string is not special-cased
        // here, so it is passed to the resolver as a namespace key like any other.
        if ("XML".equals(ns))
          nsDisplayName = ns;
        else 
          nsDisplayName = resolver.getMediumDisplayName(ImmutableXmlKey.createNamespaceKey(ns));

        List keysForNs = (List)entry.getValue();
        List nsDisplayNameKeys = (List)realMap.get(nsDisplayName);
        
        // possible if two namespaces map to same display name (!!)
        if (nsDisplayNameKeys == null) {
          Collections.sort(keysForNs, keyComparator);
          realMap.put(nsDisplayName, keysForNs);
        }
        else {
          nsDisplayNameKeys.addAll(keysForNs);
          Collections.sort(nsDisplayNameKeys, keyComparator);
          realMap.put(nsDisplayName, nsDisplayNameKeys);        
        }
      }
    }
    finally {
      model.releaseReadLock();
    }
    return realMap;
  }

  /**
   * Returns true only if every node can be wrapped by the key: it must be a valid insertion around
   * that node and creatable in a menu under that node's parent. An empty node array returns true.
   * Only element keys are considered.
   */
  public static boolean isPossibleSurround(AbstractModel abstractModel, 
                                           Node[] nodesToSurround, 
                                           XmlKey possibleSurroundingKey)
  {
    // for now, we only support element-to-element surrounding
    if (possibleSurroundingKey.getNodeType() != Node.ELEMENT_NODE)
      return false; // short curcuit
    
    boolean possible;
    XmlMetadataResolver resolver = abstractModel.getXmlMetadataResolver();
    abstractModel.acquireReadLock();
    try {
      for (int i = 0; i < nodesToSurround.length; i++) {
        Node parent = nodesToSurround[i].getParentNode();
        XmlKey parentKey = null;
        // A node with no parent is still checked, with a null parent and a null parent key.
        if (parent != null) {
          parentKey = resolver.getNodeXmlKey(parent);
        }
        possible = resolver.isValidInsertion(possibleSurroundingKey, 
                                             nodesToSurround[i])
                   && 
                   resolver.isXmlKeyCreatableInMenu(parent, 
                                                    parentKey, 
                                                    possibleSurroundingKey);
        // once one of the nodes fails, we are done
        if (!possible)
          return false;
      }
 
      return true;    
      
    } finally {
      abstractModel.releaseReadLock();
    }
  }

  /**
   * Figures out the namespace where an XmlKey that is an 
   * attribute is really defined.
   * Inherits from xmk compiler, where a XmlKey refers 
   * only to its availability on the current element in 
   * the current namespace.  In schemas, attrs themselves
   * actually can be inherited.
   */
  final static public String getNamespaceWhereKeyDefined(XmlKey xmlKey, XmlMetadataResolver resolver)
  {
    // first case: we're not an attribute, so just return this 
    if (xmlKey.getNodeType() != Node.ATTRIBUTE_NODE)
      return xmlKey.getTargetNamespace();
    
    // second case: element attr defined on, attr, obtain grammar
    AttributeDef attrDef = (AttributeDef)resolver.getGrammarComponent(xmlKey);

    // don't know what the grammar is, so return the namespace where 
    // we are displayed
    if (attrDef == null)
      return xmlKey.getTargetNamespace();   
    // now we have the AttributeDef, obtain the element
    XmlKey baseElementKey = ImmutableXmlKey.createElementKey(xmlKey.getElementQNamePath());

    // third case: where you cannot obtain the original element definition,
    // in this case, we cannot really obtain the original attribute definition.
    // Then, we just return where we are now.
    ElementDef baseElementDef = (ElementDef)resolver.getGrammarComponent(baseElementKey);
    if (baseElementDef == null)
      return xmlKey.getTargetNamespace();   

    // we cheat and just walk up the complex type hierarchy
    // until we are no longer part of it, then return 
    // the namespace of the one that isn't
    ComplexType currentType = (ComplexType)baseElementDef.getType();
    ComplexType previousType = currentType;
    String currentTypeName  = currentType.getName();
    // The loop stops at the first anonymous (null-named) type. The base type returned by
    // getBaseType is assumed to be non-null for as long as names keep appearing.
    while (currentTypeName != null) {
      if (!currentType.getAttributeDefs().contains(attrDef))
        return previousType.getTargetNamespace(); // now return ns of previous one 
      previousType = currentType;
      currentType = (ComplexType)currentType.getBaseType();
      currentTypeName  = currentType.getName();      
    }

    return xmlKey.getTargetNamespace();    

  }  // getNamespaceWhereKeyDefined
   
  /**
   * Gets all of the wildcards that are possible at the
   * insertion position.
   * 
   * @param position the insertion position
   * @param model 
   * @return a List of WildcardDefs
   */
  public static List getPositionWildcards(DomPosition position, AbstractModel model)
  {
    // Wildcards come only from the container's ElementDef. If no grammar definition is found, the
    // result is an empty immutable list.
    Node container = position.getContainerNode();
    ElementDef ed = (ElementDef)
        model.getXmlMetadataResolver().getGrammarComponent(
            model.getNodeXmlKey(container));

    if (ed != null)
    {
        return TypeUtils.getElementWildcards(ed);
    }

    return Collections.EMPTY_LIST;
  }    

/**
 * Returns a collection of xml keys that represent node types the
 * node passed in could be converted to.  Excludes any hidden
 * keys
 * 
 * @param model the model used to obtain the metadata resolver
 * @param node the node we want to get conversion keys for
 * @return a Collection of XmlKeys that represent potential
 *         node types we can transform it to 
 */
  public static Collection getPotentialConversionTargetKeys(AbstractModel model, Node node, boolean filterByPosition) {
    XmlMetadataResolver resolver = model.getXmlMetadataResolver();
    switch(node.getNodeType()) {
      case Node.ELEMENT_NODE:
        return _getPotentialConversionTargetKeys(resolver,
                                                 (Element)node, filterByPosition);
      case Node.CDATA_SECTION_NODE:
        return _singleKeyIfNotHidden(resolver, GlobalNodeTypeKey.TEXT_KEY);
      case Node.TEXT_NODE:
        return _singleKeyIfNotHidden(resolver, GlobalNodeTypeKey.CDATA_SECTION_KEY);
    }
    return Collections.EMPTY_LIST;
  }
    
  /**
   * Wraps keys lazily, so each next() builds a new XmlKeyCreatable. A null iterator gives an empty
   * iterator rather than null.
   */
  public static Iterator<XmlCreatable> getCreatablesFromKeys(Iterator<XmlKey> keyIter)
  {
    if (keyIter == null) {
      return Collections.<XmlCreatable>emptyList().iterator();
    }
    else {      
      return new KeyToCreatableIterator(keyIter);
    }
  }

  /**
   * Returns a collection of xml keys that represent all potential
   *   node types we can transform the element to.
   * Current implementation assumes that we can only transform to other 
   *   elements, and that the element is a leaf element, with no 
   *   children. Otherwise, we would have to filter out any node types
   *   that are not allowed by the new parent. 
   * @param resolver the resolver to obtain the grammar from
   * @param element the document element
   *             we want to obtain alternative nodes types for
   * @param filterByPosition if true, all creatable elements are 
   *          filtered by the current position in the document, who's
   *          parent must currently accept the element
   * @return a Collection of XmlKeys that represent potential
   *         node types we can transform it to 
   */
  private static Collection _getPotentialConversionTargetKeys(XmlMetadataResolver resolver, 
                                                              Element element, boolean filterByPosition)
  {
    final XmlKey sourceKey = resolver.getNodeXmlKey(element);
    Collection creatable; 
         
    // With position filtering, candidates are the children creatable just before this element.
    // Without it, candidates are every child the parent's key allows, with no position passed.
    if (filterByPosition) {
      // use the position just before the element
      DomPosition pos = DomPositionFactory.before(element);
      creatable = resolver.getCreateableChildrenXmlKeys(pos);        
    } else {
       // if no XML parent then we are not valid
       Node parent = element.getParentNode();
       if (parent == null)
         creatable = Collections.EMPTY_LIST;
       else {
          XmlKey parentKey = resolver.getNodeXmlKey(parent);
          creatable = resolver.getCreateableChildrenXmlKeys(null, parentKey);
       }
    }
       
    // filter out those that are invalid in current position and the source
    final Node parent = element.getParentNode();
    XmlKey parentKey = null;
    if (parent != null) {
      parentKey = resolver.getNodeXmlKey(parent);
    }
    final XmlKey fParentKey = parentKey;
    
    // The result is a read-only live filtered view. It keeps only element keys other than the
    // source key that are creatable in a menu under the current parent.
    return new ImmutableFilteredCollection(creatable, new ImmutableFilteredCollection.Filter() {
      public boolean accept(Object o) {
        XmlKey key = (XmlKey)o;      
        return (key.getNodeType() == Node.ELEMENT_NODE &&
                 !sourceKey.equals(key) &&
                 resolver.isXmlKeyCreatableInMenu(parent, fParentKey, key));
      }
      
    });
  }

  /*
   * If the key is not hidden then it returns a list with that key as its
   * only member. If it is hidden return an empty list
   * @param resolver used for asking key if we are hidden
   * @param key key to filter
   * @return Collection holding the key, or an empty one
   */
  private static Collection _singleKeyIfNotHidden(XmlMetadataResolver resolver, XmlKey key) {
    if (resolver.isHidden(key)) {
      return Collections.EMPTY_LIST;
    }
    return Collections.singletonList(key);
  }
  
  private static class KeyToCreatableIterator implements Iterator<XmlCreatable> 
  {
    public KeyToCreatableIterator(Iterator<XmlKey> keyIter)
    {
      _keyIter = keyIter;
    }
    
    /**
     * A null key from the underlying iterator yields a null creatable instead of throwing.
     */
    public XmlCreatable next()
    {
      XmlCreatable creatable = null;
      XmlKey key = _keyIter.next();
      if (key != null) {
        creatable = new XmlKeyCreatable(key);
      }
      return creatable;
    }

    public boolean hasNext()
    {
      return _keyIter.hasNext();
    }
    
    /**
     * Removal is delegated, so it succeeds only if the wrapped key iterator supports remove.
     */
    public void remove()
    {
      _keyIter.remove();
    }
    
    private final Iterator<XmlKey> _keyIter;
  }
  
}
