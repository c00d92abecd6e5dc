package oracle.bali.xml.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinition;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinitionFactory;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.model.contract.ContractDefinition;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.model.convert.ConvertPlugin;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.util.CollectionUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMetadataResolver
{
  public final ContractDefinition getContractDefinition(ContractIdentifier contract)
  {
    return getContractDefinitionImpl(contract);
  }

  /**
   * Returns whether or not the current selection can be transferred via
   * copy & paste or drag & drop.
   *
   * @return   true iff all nodes in the selection can be transferred
   * use {@link #isTransferable} for single nodes
   */
  public boolean isSelectionTransferable()
  {
    // True selects the transfer check, false selects the delete check.
    return _isSelectionTransferableOrDeletable(true);
  }

  /**
   * Returns whether or not the current selection can be deleted.
   *
   * @return   true iff all nodes in the selection can be deleted
   * use {@link #isDeletable} for single nodes
   */
  public boolean isSelectionDeletable()
  {
    return _isSelectionTransferableOrDeletable(false);
  }

  /**
   * Returns the attribute keys available for the given element.
   * The keys are created once per element key and cached afterwards.
   *
   * @param xmlelement
   * @return unmodifiable list of available attribute keys
   */
  public final List<XmlKey> getAttributeKeys(Element xmlelement)
  {
    return getAttributeKeys(getNodeXmlKey(xmlelement));
  }

  /**
   * On a cache miss the keys are created and then wrapped before caching. Every caller, including
   * the first, therefore gets the same wrapped list. The keys are computed once per element key,
   * so later grammar changes are not reflected.
   */
  public final List<XmlKey> getAttributeKeys(XmlKey elementKey)
  {
    List<XmlKey> attrKeys = _availableAttributeKeys.get(elementKey);
    if (attrKeys == null)
    {
      attrKeys = createAttributeKeys(elementKey);
      attrKeys = CollectionUtils.createUnmodifiableList(attrKeys);
      //update cache
      _availableAttributeKeys.put(elementKey, attrKeys);
    }
    return attrKeys;
  }

  /**
   * Return a set of virtual attributes for an xml key.  
   * Virtual attributes are attributes that exist to be displayed in the properties window
   * but really correspond to a textOnly-able child element.
   * @param xmlkey
   * @return Unmodifiable set of discovered virtual attributes for the xml key.
   */
  public final Set<XmlKey> getVirtualAttributeKeys(XmlKey xmlkey)
  { 
    //search the cache.
    Set<XmlKey> vKeysSet = _cachedVirtualAttrKeys.get(xmlkey);
    // Same once-per-key caching as the attribute keys. The cached value is the wrapped set.
    if (vKeysSet == null)
    {
      vKeysSet = createVirtualAttributeKeys(xmlkey);
      vKeysSet = CollectionUtils.createUnmodifiableSet(vKeysSet);
      _cachedVirtualAttrKeys.put(xmlkey, vKeysSet);
    }
    return vKeysSet;
  }

  /**
   * Filter properties prior to their display in the properties window
   * @param targetNodeKey key of the node to which the properties (table rows) belong
   * @param inPropertyRows input table rows
   * @param qNameIndexMap  map : Key: QName, value: index of inPropertyRows.  
   * @return Default impl. is just to return inPropertyRows list.
   */
  public List filterProperties(XmlKey   targetNodeKey,
                               List inPropertyRows,
                               Map  qNameIndexMap) 
  {
    return inPropertyRows;
  }

  /**
   * There is no insertion position, so the implementation receives a null container node and
   * relative position 0.
   */
  public boolean isValidInsertion(XmlKey parentKey, Node childNode)
  {
    // call the impl with no container node
    XmlKey childXmlKey = getNodeXmlKey(childNode);
    return isValidInsertionImpl(null, parentKey, childNode, childXmlKey, 0);
  }

  /**
   * Determines whether the given list of potential child nodes may be
   * inserted as children of the specified container at the specified location
   * inside the container.
   * <p>
   * @param insertionPosition       a DomPosition whose container is the node
   *   from which the potential child nodes were retrieved
   * @param potentialChildren       a list of DOM Nodes to be inserted
   * @return <i>true</i> iff the specified list of potential children may be
   *   inserted inside the specified insertionPosition
   */
  public boolean isValidInsertion(DomPosition insertionPosition,
                                  NodeList potentialChildren)
  {
    // The cheap positional checks run first, before any key or grammar lookup. Their order does
    // not change the result, because each one returns false on its own.
    if (insertionPosition.getTargetNode().getNodeType() == Node.COMMENT_NODE &&
        insertionPosition.isInside())
    {
      // can't insert other stuff into a comment
      return false;
    }

    if (insertionPosition.getTargetNode() == getModel().getDocument() && 
        ! insertionPosition.isInside())
    {
      // can't insert anything outside the document
      return false;
    }

    int potentialChildCount = potentialChildren.getLength();
    // An empty NodeList is rejected rather than treated as trivially valid.
    if (potentialChildCount == 0)
      return false; // nothing to insert is not valid

    XmlKey parentKey = getPotentialParentXmlKey(insertionPosition, 
                                                potentialChildren, null);
                                           
    // A text container cannot hold children, so the check moves to the text node's own parent. If
    // that parent is null, the key stays TEXT_KEY and is passed on unchanged.
    if (GlobalNodeTypeKey.TEXT_KEY == parentKey)
    {
      // if we get a TEXT_KEY for the parent,
      // use the text node's parent to create a key for the parent.
      Node parent = insertionPosition.getContainerNode().getParentNode();
      if (parent != null)
        parentKey = getNodeXmlKey(parent);
    }
    
    if (parentKey == null)
      return false;
  
    boolean textOK = true;
    boolean elementsOK = true;
    // compute whether elements and text are ok based on the effective parent node
    GrammarComponent parentGrammar = getGrammarComponent(parentKey);
    
    // container node is the immediate parent of the insertion position
    Node containerNode = insertionPosition.getContainerNode();

    // A parent key with no grammar component adds no kind restriction, and each child is still
    // checked individually below. A component that is not an ElementDef rejects everything.
    if (parentGrammar != null)
    {
      if (parentGrammar instanceof ElementDef)
      {
        Type parentType = ((ElementDef) parentGrammar).getType();
        // Only the parent's type variety limits which kinds of child are allowed. Varieties 0, 1
        // and 2 reject every child. Variety 3 rejects text and CDATA. Variety 5 rejects elements.
        // Variety 6 rejects both. Any other value adds no restriction here.
        switch (parentType.getVariety())
        {
          case 0:
          case 1:
          case 2:
            // these varieties accept no child nodes
            return false;
          case 3:
            textOK = false;
            break;
          case 5:
            elementsOK = false;
            break;
          case 6:
            elementsOK = false;
            textOK = false;
            break;
          default:
            break;
        }
      }
      else
      {
        // any other grammar component type cannot contain other nodes
        return false;
      }
    }

    // validate each of these potential children
    int relativePosition = insertionPosition.getRelativePosition();
    // Each child is checked in list order, and the method returns at the first child that fails.
    // Every child is checked against the same container and relative position, not against
    // positions shifted by the children inserted before it.
    for (int i = 0; i < potentialChildCount; i++)
    {
      Node potentialChild = potentialChildren.item(i);
      boolean isElement = false;
      switch (potentialChild.getNodeType())
      {
        case Node.ELEMENT_NODE:
          isElement = true;
          if (!elementsOK)
            return  false;
          break;
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          if (!textOK)
            return false;
          break;
        default:
          // There are no types of nodes that will return false in for any types
          // of parents.  If this changes, we would have to add more cases
          break;
      }            

      // Children that are neither elements nor text still reach this check, so a subclass can
      // reject them here.
      if (!isValidInsertionImpl(containerNode,
                                parentKey, potentialChild, 
                                getNodeXmlKey(potentialChild), 
                                relativePosition))
        return false;
    }
    return true;
  }

  /**
   * Determine whether the given list of nodes described by XmlKeys can be
   * inserted as children of the specified container at the position specified
   * by the insertionPosition.
   * <p>
   * @param insertionPosition   a DomPosition whose container is the node
   *   from which the potential child nodes were retrieved
   * @param potentialChildren   a list of XmlKeys describing nodes to be
   *   inserted.
   * @return <i>true</i> iff the specified list of potential children may be
   *   inserted inside the specified insertionPosition
   */
  public boolean isValidInsertion(DomPosition     insertionPosition,
                                  java.util.List  potentialChildren)
  {
    if (insertionPosition.getTargetNode().getNodeType() == Node.COMMENT_NODE &&
        insertionPosition.isInside())
    {
      // can't insert other stuff into a comment
      return false;
    }

    if (insertionPosition.getTargetNode() == getModel().getDocument() && 
        ! insertionPosition.isInside())
    {
      // can't insert anything outside the document
      return false;
    }

    int potentialChildCount = potentialChildren.size();
    if (potentialChildCount == 0)
      return false; // nothing to insert is not valid

    // container node is the immediate parent of the insertion position
    Node containerNode = insertionPosition.getContainerNode();
    
    int relativePosition = insertionPosition.getRelativePosition();

    XmlKey parentKey = getPotentialParentXmlKey(insertionPosition, null,
                                                potentialChildren);
                                           
    if (GlobalNodeTypeKey.TEXT_KEY == parentKey)
    {
      // if we get a TEXT_KEY for the parent,
      // use the text node's parent to create a key for the parent.
      Node parent = containerNode.getParentNode();
      if (parent != null)
        parentKey = getNodeXmlKey(parent);
    }
    
    if (parentKey == null)
      return false;
  
    boolean textOK = true;
    boolean elementsOK = true;
    // compute whether elements and text are ok based on the effective parent node
    GrammarComponent parentGrammar = getGrammarComponent(parentKey);

    if (parentGrammar != null)
    {
      if (parentGrammar instanceof ElementDef)
      {
        Type parentType = ((ElementDef) parentGrammar).getType();
        switch (parentType.getVariety())
        {
          case 0:
          case 1:
          case 2:
            // these varieties accept no child nodes
            return false;
          case 3:
            textOK = false;
            break;
          case 5:
            elementsOK = false;
            break;
          case 6:
            elementsOK = false;
            textOK = false;
            break;
          default:
            break;
        }
      }
      else
      {
        // any other grammar component type cannot contain other nodes
        return false;
      }
    }


    // validate each of these potential children
    Iterator iter = potentialChildren.iterator();
    while (iter.hasNext())
    {
      // A null entry makes the whole list invalid. Entries that are not XmlKeys fail the cast with
      // a ClassCastException.
      Object child = iter.next();
      if (child == null)
        return false;
      // the list is supposed to hold XmlKeys only
      XmlKey potentialChildKey = (XmlKey) child;
      boolean isElement = false;
      switch (potentialChildKey.getNodeType())
      {
        case Node.ELEMENT_NODE:
          isElement = true;
          if (!elementsOK)
            return  false;
          break;
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          if (!textOK)
            return false;
          break;
        default:
          // There are no types of nodes that will return false in for any types
          // of parents.  If this changes, we would have to add more cases
          break;
      }            

      // call isValidInsertionImpl(Parent,Child)
      if (!isValidInsertionImpl(containerNode,
                                 parentKey, null, potentialChildKey,
                                 relativePosition))
        return false;
    }
    return true;
  }


  //--------------------------------------------------------------------
  //                           Convert
  //--------------------------------------------------------------------

  /**
   * @return List<ConvertPlugin> of Plugins that transforms/convert the
   * given input node.
   */
  public List<ConvertPlugin> getConvertPlugins(Node nodeToConvert)
  {
    // The result is a fresh list, so callers may modify it without affecting the shared plugin
    // list. Here every plugin is offered regardless of the node.
    List<ConvertPlugin> nodePlugins = new ArrayList<ConvertPlugin>();
    // create the key from the Node at closest level
    getNodeXmlKey(nodeToConvert);
      
    List<ConvertPlugin> plugins = _getConvertPlugins();
    for (ConvertPlugin plugin : plugins)
    {
      nodePlugins.add(plugin);
    }
    
    return nodePlugins;
  }

  /**
   * Return whether the given nodes can be surrounded by a creatable element
   * of their parent, other than the element represented by surroundWithKey.
   */
  public boolean isSurroundable(Node[] nodesToSurround, XmlKey surroundWithKey)
  {
    if (nodesToSurround == null || nodesToSurround.length <= 0)
      return false;

    // make sure all the nodes to surround have the same parent
    Node parent = nodesToSurround[0].getParentNode();
    if (parent == null)
      return false;
    for (int i=1; i<nodesToSurround.length; i++)
    {
      if (parent != nodesToSurround[i].getParentNode())
        return false;
      // make sure each node to surround is deletable
      if (!isDeletable(nodesToSurround[i]))
        return false;
    }
    
    // check if the parent can have children added
    if (!canAddChild(DomPositionFactory.inside(parent)))
      return false;

    // check if one of the creatable children will validate against all of the nodes to surround
    XmlKey parentKey = getNodeXmlKey(parent);

    Collection creatableSurroundings = getCreateableChildrenXmlKeys(null, parentKey);
    Iterator iter = creatableSurroundings.iterator();
    while (iter.hasNext())
    {
      XmlKey potentialSurroundingKey = (XmlKey) iter.next();
      
      // do not allow for surroundWithKey to be in the list of potentialSurroundingKeys
      if (surroundWithKey != null && surroundWithKey.equals(potentialSurroundingKey))
        continue;
      // Only element keys can wrap other nodes, so text, comment and other creatable keys are
      // skipped.
      if (potentialSurroundingKey.getNodeType() != Node.ELEMENT_NODE)
        continue;
      boolean foundSurroundingKey = true;
      int i = 0;
      // The loop stops at the first node the candidate rejects. It returns true for the first
      // candidate that accepts all of them, so the order of the candidates does not change the
      // result.
      while (i < nodesToSurround.length && foundSurroundingKey)
      {
        foundSurroundingKey = foundSurroundingKey && 
          (isValidInsertion(potentialSurroundingKey, nodesToSurround[i++]));
      }
      
      if (foundSurroundingKey)
        return true;
    }
    
    return false;
  }
  

  /**
   * Determines the target parent node for which the potentialChildren or keys will be verified.
   * The default impl returns the container node of the insertion position.
   */
  public XmlKey getPotentialParentXmlKey(DomPosition position, NodeList nodes, List keys)
  {
    // Both the nodes and the keys are ignored here. The parent is always the position's container
    // node.
    Node containerNode = position.getContainerNode();
    return getNodeXmlKey(containerNode);
    
  }

  /**
   * Returns a collection of legal positions into which the
   * current selection may be moved.
   *
   * @param position   position to test from
   *
   * @return   collection of DomPosition
   * every impl which extends this method should also apply the check #canAddChild
   * 
   */
  public Collection getPotentialInsertionPositions(DomPosition position)
  {
    Node targetNode = position.getTargetNode();
    boolean isRoot = targetNode.getParentNode() == 
      targetNode.getOwnerDocument();
    if (!isRoot)
    {
      // The parent comes from the model's tree traversal, not from the DOM. Before and after are
      // offered only when that traversal reports a parent.
      Node parent = getModel().getTreeTraversal().getParentNode(targetNode);
      List<DomPosition> list = new ArrayList<DomPosition>(3);
  
      if (parent != null)
      {
        DomPosition newPosition = DomPositionFactory.before(targetNode);
        if (canAddChild(newPosition))
          list.add(newPosition);
      }
      
      if (allowsChildren(targetNode))
      {
        DomPosition newPosition = DomPositionFactory.inside(targetNode);
        if (canAddChild(newPosition))
          list.add(newPosition);
      }
      
      // add the ability to insert after the target node
      if (parent != null)
      {
        DomPosition newPosition = DomPositionFactory.after(targetNode);
        if (canAddChild(newPosition))
          list.add(newPosition);
      }
      // An empty result is swapped for the shared immutable empty list, so callers must not add to
      // the returned collection.
      if (list.isEmpty())
        list = Collections.emptyList();
      return list;
    }
    else
      return Collections.singleton(position);
  }

  /**
   * Gets the SimpleType {@link SimpleType} of an attribute node
   *
   * @param attr attribute node
   * @return SimpleType
   */

  public final SimpleType getModifiedSimpleType(Attr attr)
  {
    return getModifiedSimpleType(attr,
                                 getNodeXmlKey(attr),
                                 attr.getValue());
  }

  /**
   * Gets the SimpleType {@link SimpleType} of the node described by the key
   *
   * @param key
   * @return SimpleType
   */

  public final SimpleType getModifiedSimpleType(XmlKey key, Object nodeValue)
  {
    return getModifiedSimpleType(null, key, nodeValue);
  }

  /**
   * Gets the SimpleType {@link SimpleType} of an attribute or text-only element
   *
   * @param n node, may be null
   * @param key
   * @return SimpleType, or null if none applies
   */

  public SimpleType getModifiedSimpleType(Node n,
                                          XmlKey key, Object nodeValue)
  {
    GrammarComponent gc = getGrammarComponent(key);
    if (gc != null)
    {
      if (gc instanceof AttributeDef)
      {
        return ((AttributeDef)gc).getType();
      }
      if (gc instanceof ElementDef && 
          TypeUtils.isSimpleTypeOrComplexTextOnlyElement(gc))
      {
        Type t = ((ElementDef) gc).getType();
        SimpleType st = null;
        st = TypeUtils.getSimpleTypeAncestor(t);
        return st;
      }
    }
    
    return null;
  }

  public final void setNodeToDefault(Node n)
  {
    setNodeToDefaultImpl(n);
  }

  public final void setNodeToDefault(XmlKey key, Node ownerNode)
  {
    setNodeToDefaultImpl(key, ownerNode);
  }

  public final boolean setAttributeEmptyString(Attr attribute, Object newValue)
  {
    return setAttributeEmptyStringImpl(attribute, newValue);
  }

  public final boolean setNodeEmptyString(Node node, Object newValue)
  {
    return setNodeEmptyStringImpl(node, newValue);
  }

  /**
   * Validates a new value for the given node. For attributes the owner element
   * is passed on as owner node, otherwise the node itself.
   */
  public final void validateValue(Node node, Object newValue) throws Exception
  {
    validateValueImpl(node, getNodeXmlKey(node),
                      (node.getNodeType() == Node.ATTRIBUTE_NODE) ?
                        ((Attr) node).getOwnerElement() : node,
                      newValue);
  }

  public final void validateValue(XmlKey nodeKey, Node ownerNode, Object newValue) throws Exception
  {
    validateValueImpl(null, nodeKey, ownerNode, newValue);
  }

  // *******************************************************************************************
  // ** Query node for string * ****************************************************************
  // *******************************************************************************************

  /**
   * Returns whether the given node is considered to be set
   *
   * @param node
   * @param key if null, it is taken from the node
   * @param ownerNode
   * @return true, if set
   */
  public final boolean isSet(Node node, XmlKey key, Node ownerNode)
  {
    // A missing key is derived from the node. If both are null, the implementation receives a null
    // key.
    if (key == null)
      key = node == null ? null : getNodeXmlKey(node);
    return isSetImpl(node, key, ownerNode);
  }

  /**
   * Returns the display value of the given node.
   * The owner node is the owner element for attributes, and the parent node otherwise.
   *
   * @param node
   * @param value - current node data value (can be null)
   * @param isDefault - default boolean
   */

  public final Object getDisplayValue(Node node, Object value, boolean isDefault)
  {
    XmlKey key = getNodeXmlKey(node);
    // Attributes have no DOM parent, so their owner element is used as the owner node. Every other
    // node uses its parent.
    return getDisplayValueImpl (node, key, (node.getNodeType() == Node.ATTRIBUTE_NODE) ?
                           ((Attr) node).getOwnerElement() : node.getParentNode(), value, isDefault);
  }

  public final Object getDisplayValue(XmlKey key, Node ownerNode,
                                      Object value, boolean isDefault)
  {
    return getDisplayValueImpl(null, key, ownerNode, value, isDefault);
  }

  /**
   * Convenience method to get the value on the favorite property for a particular node.
   *
   * @param node
   * @return the value of favorite property
   */

  public final String getFavoritePropertyValue(Node node)
  {
    return getFavoritePropertyValueImpl(node, getNodeXmlKey(node));
  }

  /**
   * Returns whether or not the given node is to be considered a favorite property.
   *
   * @param attrNode
   * @return true if the node represents a favorite property, false otherwise
   */


  public final boolean isFavoriteProperty(Attr attrNode)
  {
    Element attrOwner = attrNode.getOwnerElement();
    return isFavoritePropertyImpl(attrNode, getNodeXmlKey(attrOwner), getNodeXmlKey(attrNode));
  }

  public final boolean isFavoriteProperty(Element ownerElement, XmlKey attrKey)
  {
    return isFavoritePropertyImpl(null, getNodeXmlKey(ownerElement), attrKey);
  }

  public final boolean isFavoriteProperty(XmlKey ownerKey, XmlKey attrKey)
  {
    return isFavoritePropertyImpl(null, ownerKey, attrKey);
  }
  

  /**
   * Returns whether or not the given property is to be considered a favorite property.
   * Missing keys are computed from the given nodes.
   *
   * @param  ownerElement - used if ownerKey is null
   * @param  ownerKey
   * @param  propertyNode - may be null for virtual attrs
   * @param  propertyKey - used if not null, otherwise built from propertyNode
   * @throws IllegalArgumentException if both key and node are null for the owner or the property
   */

  public final boolean isFavoriteProperty(Element   ownerElement,
                                          XmlKey ownerKey,
                                          Node     propertyNode,
                                          XmlKey propertyKey)
  {
    // A missing owner key is derived from the owner element. A property key is built relative to
    // that owner key, so the owner must be resolved first.
    if (ownerKey == null)
    {
      if (ownerElement == null)
        throw new IllegalArgumentException("null ownerKey & null ownerNode");
      ownerKey = getNodeXmlKey(ownerElement);
    }
    if (propertyKey == null)
    {
      // attempt to construct the key.
      if (propertyNode != null)
      {
        QualifiedName propName = DomUtils.getQualifiedName(propertyNode);
        // Attribute and element properties get keys derived under the owner key rather than their
        // standalone node key. That is what lets the owner's metadata apply to them.
        if (DomUtils.isAttribute(propertyNode))
          propertyKey = DerivedXmlKey.createAttributeKey(getContext().getGrammarResolver(),
                                                  ownerKey, propName);
        // create an element key since target node is an element
        else if (DomUtils.isElement(propertyNode))
          propertyKey = DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                                ownerKey, propName);
        // any other node type uses its own key
        else
          propertyKey = getNodeXmlKey(propertyNode);
      }
      else
        throw new IllegalArgumentException("null key & node for property");
    }
    
    // Only an Attr is handed on as a node. For element and other properties only the key is used.
    Attr attrNode = (propertyNode instanceof Attr) ? (Attr)propertyNode : null;
    return isFavoritePropertyImpl(attrNode, ownerKey, propertyKey);
  }
  
  /**
   * Returns whether or not the given key is to be considered a fixed favorite property for an owner
   *
   * @param key - key
   * @return true if the node represents a fixed favorite property, false otherwise
   */
  
  public final boolean isFavoritePropertyFixedAttribute(XmlKey key)
  {
    return isFavoritePropertyFixedAttributeImpl(key);
  }

  public final boolean isFavoritePropertyFixedAttribute(Node node)
  {
    return isFavoritePropertyFixedAttributeImpl(getNodeXmlKey(node));
  }
 
  
  
  public final String getPropertyDisplayName(Node node, XmlKey key,
                                             Node ownerNode, XmlKey ownerQName)
  {
    return getPropertyDisplayNameImpl (node, key, ownerNode, ownerQName);
  }

  /**
   * Returns the display name of the property described by the key.
   *
   * @param xmlKey
   * @param ownerNode
   * @param ownerKey
   */
  public final String getPropertyDisplayName(XmlKey xmlKey,
                                             Node ownerNode,
                                             XmlKey ownerKey)
  {
    return getPropertyDisplayNameImpl(null, xmlKey, ownerNode, ownerKey);
  }

  //--------------------------------------------------------------------
  //                            Pasting
  //--------------------------------------------------------------------


  /**
   * Returns the XmlCreatables available as general contributions to the Palette.
   * @return an iterator of XmlCreatable
   * @see oracle.bali.xml.model.creatable.XmlCreatable
   */
  public final Iterator<XmlCreatable> getXmlCreatables(XmlCreationContext context)
  {
    return getXmlCreatablesImpl(context);
  }

  /**
   * Returns category id list for given xml key | NODE. They can then be matched with 
   * CategoryDefinition.
   * @return category Id list
   */

  public final List<String> getCategoryId( XmlKey xmlkey)
  {
    return getCategoryIdImpl(null, xmlkey);
  }

  public final List<String> getCategoryId(Node node)
  {
    return getCategoryIdImpl(node, getNodeXmlKey(node));
  }

  /**
   * From a Category Id list, provide the matching CategoryDefinitions.
   * @param categoryId
   * @return Category definition list that matches the category Id.
   */

  public final List<CategoryDefinition> getCategoryDefinition(List<String> categoryId)
  {
    return getCategoryDefinitionImpl(categoryId);
  }

  public final List<CategoryDefinition> getCategoryDefinition(XmlKey xmlkey)
  {
    return getCategoryDefinitionImpl(null, xmlkey);
  }

  public final List<CategoryDefinition> getCategoryDefinition(Node node)
  {
    return getCategoryDefinitionImpl(node, getNodeXmlKey(node));
  }
  //--------------------------------------------------------------------
  //                            Pasting
  //--------------------------------------------------------------------

  public final Collection<XmlKey> getCreateableChildrenXmlKeys(DomPosition position)
  {
      return getCreateableChildrenXmlKeysImpl(position, getNodeXmlKey(position.getContainerNode()));
  }

  /**
   *  Returns the keys of the children that may be created at the given position.
   *  This method can be called using either (position, parent= null) or (null, parent=..)
   * @param position
   * @param parent
   */
  public final Collection<XmlKey> getCreateableChildrenXmlKeys(DomPosition position,
                                                               XmlKey parent)
  {
    return getCreateableChildrenXmlKeysImpl(position, parent);
  }

  //--------------------------------------------------------------------
  //                            Pasting
  //--------------------------------------------------------------------
  /**
   * Returns the list of preferred keys to create at the given position.
   *
   * @param position
   * @return list of preferred key to create
   */

  public final List getCreatablePreferredXmlKeys(DomPosition position, XmlKey parent)
  {
    return getCreatablePreferredXmlKeysImpl(position, parent);
  }

  public final List getCreatablePreferredXmlKeys(DomPosition position)
  {
    // The parent key comes from the position's container node, as in getCreateableChildrenXmlKeys.
    return getCreatablePreferredXmlKeysImpl (position, getNodeXmlKey(position.getContainerNode()));
  }

  /**
   * Returns the XmlCreatables which are preferred to use during
   * palette interaction.
   * @return an iterator of XmlCreatable
   */

  public final Iterator<XmlCreatable> getPreferredXmlCreatables(XmlCreationContext context)
  {
    return getPreferredXmlCreatablesImpl(context);
  }

  //--------------------------------------------------------------------
  //                         Palette Generation
  //--------------------------------------------------------------------

  /**
   * Returns a List with the keys to one or more XML schema constructs
   * which are valid children of the specified parentKey and validate
   * against the UI preferencing rules established in the model configuration.
   * <p>
   * @param parentKey a key representing the element to which
   *   a child is to be inserted
   * @return a List of keys representing constructs which are valid
   *   insertions into the specified parentKey in the current context.
   */
  public final List<XmlKey> getPreferredChildrenXmlKeys(XmlKey parentKey)
  {
    return getPreferredChildrenXmlKeysImpl(null, parentKey);
  }
    /**
   * Returns a List with the keys to one or more XML schema constructs
   * which are valid children of the specified parentNode and validate
   * against the UI preferencing rules established in the model configuration.
   * <p>
   * @see #getPreferredChildrenXmlKeys
   * @param parentNode the node to which a child is to be inserted
   * @return a List of keys representing constructs which are valid
   *   insertions into the specified parentNode in the current context.
   */
  public final List<XmlKey> getPreferredChildrenXmlKeys( Node parentNode)
  {
    return getPreferredChildrenXmlKeysImpl(parentNode, null);
  }

  /**
   * Determines whether the standard palette should be displayed for
   * the specified grammar.
   * @param grammar
   * @return true if the palette should be filled for the specified grammar,
   *   false otherwise.
   */
  public final boolean isPaletteDisplayedForGrammar(Grammar grammar)
  {
    return isPaletteDisplayedForGrammarImpl(grammar);
  }

  /**
   * Determines whether the "All" palette page should be displayed for
   * the specified grammar.
   * @param grammar
   * @return true if the page should be displayed for the specified grammar,
   *   false otherwise.
   */
  public final boolean isAllPalettePageDisplayedForGrammar(Grammar grammar)
  {
    return isAllPalettePageDisplayedForGrammarImpl(grammar);
  }

 
  /**
   * This method determines whether the preferred palette page will be used.
   */
  public final boolean isPreferredPalettePageEnabled()
  {
    return isPreferredPalettePageEnabledImpl();
  }

  //--------------------------------------------------------------------
  //                         Manipulation
  //--------------------------------------------------------------------

  /**
   * Indicates whether the given node may be copied.
   *
   * @param node to check
   * @return boolean whether transferable
   * 
   */
  public final boolean isTransferable(Node node)
  {
    return isTransferableImpl(getNodeXmlKey(node), node);
  }

  /**
   * Indicates whether the given node may be deleted.
   *
   * @param node to check
   * @return boolean whether deletable
   */
  public final boolean isDeletable(Node node)
  {
    return isDeletableImpl(getNodeXmlKey(node), node);
  }

  //--------------------------------------------------------------------
  //                              Syncing
  //--------------------------------------------------------------------

  /**
   * Sync 2 nodes that represents the same XML entity
   *
   * @param oldNode node that contains up-to-date value or sync-state
   * @param newNode node to set values on
   *
   */

  public final void syncNode(Node oldNode, Node newNode, XmlKey oldKey,
                             XmlKey newKey)
  {
    syncNodeImpl(oldNode, newNode, oldKey, newKey);
  }

  /**
   * Gets the attribute value provider definition from declaration metadata. 
   * @param attributeKey 
   * @return null, if there is not available attribute value provider definition for the current XmlKey. 
   * If there is a valid definition it is returned from cache
   */

  public final AttributeValueProviderDefinition getAttributeValueProviderDeclaration(XmlKey attributeKey)
  {
    return getAttributeValueProviderDeclarationImpl(attributeKey);
  }

  public final AttributeValueProviderDefinition getAttributeValueProviderDeclaration(String attrValueProviderId)
  {
    return getAttributeValueProviderDeclarationImpl(attrValueProviderId);
  }

  protected AttributeValueProviderDefinition getAttributeValueProviderDeclarationImpl(XmlKey attributeKey)
  {
    // The evaluator result is cast to String and defaults to null. A missing provider therefore
    // falls through to the null return of the id overload.
    String id = (String) XmlMetadataMethods.getAttributeValueProvider(_evaluator,
                                                                      attributeKey,
                                                                      null);
    return getAttributeValueProviderDeclaration(id);
  }

  /**
   * Lazily builds an id-to-definition map from the evaluator's declarations on the first lookup
   * whose declarations list is non-null. Later lookups read only that map, so declarations that
   * change afterwards are not picked up. A null or empty id returns null without consulting the
   * evaluator.
   */
  protected final AttributeValueProviderDefinition 
      getAttributeValueProviderDeclarationImpl(String attrValueProviderId)
  {    
    if (attrValueProviderId == null || attrValueProviderId.isEmpty())
    {
      return null;
    }
    
    List<StructuredMetadataBean> attrValueProviderDeclrations = 
      XmlMetadataMethods.getAttributeValueProviderDeclarations(_evaluator);
    if (attrValueProviderDeclrations == null)
    {
      return null;
    }
    
    // build the id -> definition map lazily on first use
    if (_attributeValueProviderDeclarationsMap == null)
    {
      Map<String, AttributeValueProviderDefinition> map=
        new ConcurrentHashMap<String, AttributeValueProviderDefinition>(5);
      
      List<AttributeValueProviderDefinition> list = 
        AttributeValueProviderDefinitionFactory.create(attrValueProviderDeclrations);
   
      for (AttributeValueProviderDefinition avd : list)
      {
        map.put(avd.getIdentifier(), avd);
      }
      
      _attributeValueProviderDeclarationsMap = map;
    }
    
    return _attributeValueProviderDeclarationsMap.get(attrValueProviderId);    
  }
  

  /**
   * This always returns a plain XmlMetadataResolver, not an instance of the subclass that calls
   * it.
   */
  protected XmlMetadataResolver createResolver(MetadataEvaluator evaluator, AbstractModel model)
  {
    return new XmlMetadataResolver(evaluator, model);
  }
  
  /**
   * Returns whether a node of the given key may have children.
   * @param childKey
   * @param child
   * @return true if kind of node of type Element or Document or DocumentFragment */
  
  protected boolean allowsChildrenImpl(XmlKey childKey, Node child)
  {
    short nodeType = childKey.getNodeType();
    return (nodeType == Node.ELEMENT_NODE) || (nodeType == Node.DOCUMENT_NODE)
        || (nodeType == Node.DOCUMENT_FRAGMENT_NODE);
  }

  private final Map<XmlKey, List<XmlKey>> _availableAttributeKeys =
    _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _cachedVirtualAttrKeys =
    _sCreateCacheMap(100);
  private Map<String, AttributeValueProviderDefinition> _attributeValueProviderDeclarationsMap = null;
  private MetadataEvaluator _evaluator;
}
