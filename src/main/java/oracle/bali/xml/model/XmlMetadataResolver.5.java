package oracle.bali.xml.model;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.util.AttributeSetter;
import oracle.bali.xml.util.DatabindingHandler;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlMetadataResolver
  {
    private String                    _dataPropertyName;
    private String                    _commentPropertyName;
    private String                    _textPropertyName;
    private String                    _otherGroupName;
    private MetadataEvaluator         _evaluator;

  /**
   * Create a list of XmlKeys for all of the attributes that are defined
   * for a given element node.
   */
  protected List<XmlKey> createAttributeKeys(
    XmlKey      elementKey)
  {
    // Elements with no grammar definition, or with no attributes, get an immutable empty list.
    // Deprecated attributes are left out, and every key is interned.
    List<XmlKey> attributeKeys = Collections.emptyList();
    ElementDef schemaElement = (ElementDef) getGrammarComponent(elementKey);
    if (schemaElement != null)
      {
        Collection<AttributeDef> attributeDefs =
          schemaElement.getAttributeDefs();
        int attrCount = attributeDefs.size();
        if (attrCount > 0)
          {
            attributeKeys = new ArrayList<XmlKey>(attrCount);

            GrammarResolver grammarSource =
              getContext().getGrammarResolver();

            for (AttributeDef currDef : attributeDefs)
              {
                XmlKey attrKey =
                  DerivedXmlKey.createAttributeKey(grammarSource, elementKey,
                                                   currDef.getQualifiedName()).
                  intern();

                if (!(isDeprecated(attrKey)))
                  attributeKeys.add(attrKey);
              }
          }
      }

    return attributeKeys;
  }

  /**
   * Create a set of XmlKeys for all of the virtual attributes that are
   * defined for a given element node.
   */
  protected Set<XmlKey> createVirtualAttributeKeys(
    XmlKey elementKey)
  {
    // Stays immutable and empty when the key is not a complex-type element with a content group.
    Set<XmlKey> virtualAttrKeys = Collections.emptySet();

    GrammarComponent gc = getGrammarComponent(elementKey);
    if (gc instanceof ElementDef)
      {
        ElementDef parentDef = (ElementDef) gc;
        Type type = parentDef.getType();
        if (type instanceof ComplexType)
          {
            ComplexType complexType = (ComplexType) type;
            ContentGroup group = complexType.getContentGroup();
            if (group != null)
              {
                virtualAttrKeys = new HashSet<XmlKey>();
                LinkedHashMap virtualAttrDefMap = new LinkedHashMap();

                _addVirtualAttributesInGroup(group, virtualAttrDefMap);

                Iterator iter = virtualAttrDefMap.values().iterator();
                while (iter.hasNext())
                  {
                    List list = (List) iter.next();
                    // Only names that occur exactly once in the content model become virtual
                    // attributes. A name declared twice, for example in two branches of a nested
                    // group, is ambiguous and is skipped.
                    if (list.size() == 1)
                      {
                        ElementDef vaDef = (ElementDef) list.get(0);
                        XmlKey vaKey =
                          DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                                         elementKey, vaDef);
                        virtualAttrKeys.add(vaKey);
                      }
                  }

                // This runs after the grammar pass, so metadata can both add keys and remove keys
                // that the grammar pass already added.
                _addVirtualAttrKeysFromMetadata(elementKey, parentDef,
                                                virtualAttrKeys);
              }
          }
      }

    // The base class supplies no global keys. Simple-type global elements are added directly, and
    // others only if metadata marks them.
    Set<XmlKey> globalAttrKeys = getGlobalVirtualPropertyKeys(elementKey);
    for (XmlKey globalAttrKey : globalAttrKeys)
      {
        GrammarComponent component = getGrammarComponent(globalAttrKey);
        if (component instanceof ElementDef)
          {
            ElementDef elementDef = (ElementDef) component;
            if (TypeUtils.isSimpleTypeElement(elementDef))
              virtualAttrKeys.add(globalAttrKey);
            else
              _checkKeyForVirtualAttrMetadata(globalAttrKey, virtualAttrKeys);
          }
      }

    return virtualAttrKeys;
  }

  protected Set<XmlKey> getGlobalVirtualPropertyKeys(
    XmlKey    ownerElementKey)
  {
    // Subclasses override this to supply keys that apply beyond the element's own content model.
    Set<XmlKey> ret = Collections.emptySet();
    return ret;
  }

  private void _addVirtualAttributesInGroup(
    ContentGroup group,
    LinkedHashMap virtualAttrDefMap)
  {
    // Only groups that occur at most once and whose variety is not 8 can contribute. Nested groups
    // must meet the same test, or their whole subtree is skipped.
    if ((group != null) &&
        (group.getMaxOccurs() == 1) &&
        (group.getVariety() != 8))
      {
        Collection particles = group.getComponents();
        Iterator iter = particles.iterator();
        while (iter.hasNext())
          {
            Object p = iter.next();
            if (p instanceof ElementDef)
              {
                ElementDef pDef = (ElementDef) p;
                if (TypeUtils.isSimpleTypeElement(pDef))
                  {
                    // A repeating element or the head of a non-empty substitution group cannot map
                    // to one attribute-like value, so it is left out.
                    if (pDef.getMaxOccurs() == 1)
                      {
                        SubstitutionGroup substGroup =
                          pDef.getSubstitutionGroup();
                        if ((substGroup == null) ||
                            (substGroup.isEmpty()))
                          {
                            QualifiedName qName = pDef.getQualifiedName();

                            // All definitions are collected per qualified name, so the caller can
                            // see duplicates across nested groups.
                            List list = (List) virtualAttrDefMap.get(qName);
                            if (list == null)
                              {
                                list = new ArrayList(1);
                                virtualAttrDefMap.put(qName, list);
                              }
                            list.add(pDef);
                          }
                      }
                  }
              }
            else if (p instanceof ContentGroup)
              {
                _addVirtualAttributesInGroup((ContentGroup) p,
                                             virtualAttrDefMap);
              }
          }
      }
  }

  private void _addVirtualAttrKeysFromMetadata(
    XmlKey      elementKey,
    ElementDef  elementDef,
    Set<XmlKey> virtualAttrKeys)
  {
    Collection possibleChildDefs = elementDef.getElementDefs();
    Iterator iter = possibleChildDefs.iterator();
    while (iter.hasNext())
      {
        ElementDef childDef = (ElementDef) iter.next();
        XmlKey childKey =
          DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                         elementKey, childDef);
        _checkKeyForVirtualAttrMetadata(childKey, virtualAttrKeys);

        _checkFixedAttrsForVirtualAttrMetadata(childKey, childDef,
                                               virtualAttrKeys);
      }
  }

  private void _checkKeyForVirtualAttrMetadata(
    XmlKey childKey,
    Set    virtualAttrKeys)
  {
    // An explicit metadata answer wins. False removes the key even if the grammar or an earlier
    // check added it, and true adds it.
    Boolean ret =
      XmlMetadataMethods.isTextTreatedAsVirtualAttribute(_evaluator, childKey,
                                                         null);

    if (ret != null)
      {
        if (ret.booleanValue())
          virtualAttrKeys.add(childKey);
        else
          virtualAttrKeys.remove(childKey);
      }
    else
      {
        // With no explicit answer, a declared virtual-attribute data source is enough to add the
        // key. Nothing is ever removed on this path.
        String vaSource =
          XmlMetadataMethods.getVirtualAttributeDataSource(_evaluator,
                                                           childKey, null);
        if (vaSource != null)
          virtualAttrKeys.add(childKey);
      }
  }

  private void _checkFixedAttrsForVirtualAttrMetadata(
    XmlKey      childKey,
    ElementDef  childDef,
    Set         virtualAttrKeys)
  {
    GrammarResolver resolver = getContext().getGrammarResolver();
    if (resolver.hasFixedAttributeElementDefs(childDef))
      {
        Collection c = resolver.getFixedAttributeElementDefs(childDef);
        Iterator iter = c.iterator();
        while (iter.hasNext())
          {
            FixedAttributeElementDef faed =
              (FixedAttributeElementDef) iter.next();

            QualifiedName feName = faed.getQualifiedName();
            // This copies the child's path and replaces its last step with the fixed-attribute
            // element's name. For example, [a, b] becomes [a, feName]. The child path must not be
            // empty.
            ArrayList elementQNamePath =
              new ArrayList(childKey.getElementQNamePath());
            elementQNamePath.set(elementQNamePath.size() - 1, feName);
            XmlKey faXmlKey = ImmutableXmlKey.createElementKey(elementQNamePath);
            _checkKeyForVirtualAttrMetadata(faXmlKey, virtualAttrKeys);
          }
      }
  }

  protected boolean isTransferableImpl(
    XmlKey  key,
    Node    node)
  {
    boolean ret = true;

    switch(key.getNodeType())
      {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_TYPE_NODE:
          ret = false;
      }

    return ret;
  }

  protected boolean isDeletableImpl(
    XmlKey key,
    Node   node)
  {
    boolean canDelete = true;
    // An immutable node is never deletable. With no node and a mutable key, the answer is true.
    if (isImmutableImpl(key, node))
      canDelete = false;
    else if (node != null)
      {
        AbstractModel model = getModel();
        canDelete = model.isDeletable(node);
      }

    return (canDelete);
  }

  protected boolean isValidInsertionImpl(
    Node    containerNode,
    XmlKey  parentKey,
    Node    child,
    XmlKey  childKey,
    int     relativePosition)
  {
    short       childType = getNodeType(childKey, child);
    Document    doc = getModel().getDocument();

    // The document itself takes only comments, processing instructions and a single document
    // element. Text, CDATA and all other types are rejected.
    if (containerNode == doc)
      {
        switch (childType)
          {
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
            return false;
          case Node.ELEMENT_NODE:
            if (doc.getDocumentElement() != null)
              return false;
            if (((doc.getDocumentElement() != null) &&
                (childType == Node.ELEMENT_NODE)))
              return false;
            break;
          case Node.COMMENT_NODE:
          case Node.PROCESSING_INSTRUCTION_NODE:
            return true;
          default:
            return false;
          }
      }

    // With no parent information, or no child information, there is nothing to check, so the
    // insertion is allowed.
    if ( (containerNode == null && parentKey == null) ||
         (child == null && childKey == null) )
      return true;

    // Check if this is valid in DOM hierarchy.

    if ((child != null) && (containerNode != null))
      {
        // Inserting a node into itself or into one of its own descendants would create a cycle.
        if (child == containerNode)
          return false;
        if (DomUtils.isDescendant(containerNode, child))
          return false;
      }

    // Check if this is valid in XML hierarchy.

    GrammarComponent parentComponent =
      (parentKey != null) ?
        getGrammarComponent(parentKey) : getGrammarComponent(containerNode);

    // With no grammar for the parent, the insertion is not restricted.
    if (parentComponent == null)
      return true;

    // If parent is a node that can't have children, then this is invalid.
    if (parentComponent instanceof ElementDef)
      {
        // Do we have a ElementDef that is allowed for this component?

        ElementDef parentElement = (ElementDef) parentComponent;

        // Under a grammar element, comments, text, CDATA and processing instructions are always
        // accepted. Only element children are checked against the grammar.
        switch (childType)
          {
          case Node.COMMENT_NODE:
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
          case Node.PROCESSING_INSTRUCTION_NODE:
            return true;

          case Node.ELEMENT_NODE:
            QualifiedName childQName =
              (childKey != null) ?
                childKey.getElementQName() : DomUtils.getQualifiedName(child);
            String currNamespace = childQName.getNamespace();
            String currLocalName = childQName.getName();

            // This stays 0 unless a wildcard matching the child's namespace and name supplies its
            // processing rule.
            int childProcessingRule = 0;

            ElementDef currDef =
              parentElement.getElementDefByName(childQName);

            // support wildcard element decls
            if (currDef == null)
              {
                List wildcards = TypeUtils.getElementWildcards(parentElement);
                Wildcard matchingWildcard =
                  TypeUtils.getMatchingWildcard(wildcards, currNamespace);
                if (matchingWildcard != null)
                  {
                    if (TypeUtils.wildcardAllowsName(matchingWildcard, childQName))
                      {
                        childProcessingRule = matchingWildcard.getProcessingRule();
                        GrammarProvider provider = getContext().getGrammarProvider();
                        Grammar g = provider.getGrammarForNamespace(currNamespace);
                        if (g != null)
                          currDef = g.getElementDefByName(currLocalName);
                      }
                  }
              }

            // A child with no definition is accepted only when a matching wildcard supplied a
            // processing rule other than 0.
            if (currDef == null &&
                childProcessingRule == 0)
              return false;

            if (containerNode != null)
              {
                // None of the prohibited ancestor contracts may be satisfied
                // by the container or its ancestors, and all of the required
                // ones must be.
                Set<ContractIdentifier> requiredContracts = getRequiredAncestorContracts(child, childKey);
                Set<ContractIdentifier> prohibitedContracts = getProhibitedAncestorContracts(child ,childKey);

                // Contracts are checked only when a real container node exists. A prohibited
                // contract found on the container or any ancestor rejects the insertion before any
                // required contract is checked.
                if ((!requiredContracts.isEmpty()) || (!prohibitedContracts.isEmpty()))
                  {
                    Set<ContractIdentifier> ancestorContracts = 
                      getContractsSatisfiedByNodeAndAncestors (containerNode, null);

                    for (ContractIdentifier prohibitedContract : prohibitedContracts)
                      {
                        if (ancestorContracts.contains (prohibitedContract))
                          return false;
                      }

                    for (ContractIdentifier requiredContract : requiredContracts)
                      {
                        if (!ancestorContracts.contains (requiredContract))
                          return false;
                      }
                  }
              }

            return true;

          default:
            return false;
          }
      }

    // else if parent component is something else

    return false;
  }

  protected boolean isImmutableImpl(
    XmlKey key,
    Node   node)
  {
    // Doctype keys are always immutable, whatever the model says about the node.
    if (key.getNodeType() == Node.DOCUMENT_TYPE_NODE)
      return true;
    else
      return getModel().isImmutable(node);
  }

  protected boolean canAddChildImpl(
    DomPosition position)
  {
    // A child cannot be added inside a text node, so the test moves to the position just after
    // that node.
    if (position.hasTextOffset())
      {
        Node textNode = position.getTargetNode();
        // don't go into an infinite loop when positioned inside a comment
        if (textNode.getNodeType() != Node.COMMENT_NODE)
          {
            DomPosition afterTextNode = DomPositionFactory.after(textNode);
            return canAddChild(afterTextNode);
          }
      }

    Node container = position.getContainerNode(getModel().getTreeTraversal());

    if (container != null)
      if (isImmutable(container) || !allowsChildren(container))
        return false;

    return getModel().canAddChild(position);
  }

  protected boolean isValueModifableImpl(
    XmlKey  key,
    Node    node,
    XmlKey  ownerKey,
    Node    ownerNode,
    XmlKey  nearestAncestorInDomKey,
    Node    nearestAncestorInDomNode)
  {
    // Namespace declaration attributes are never editable through this path.
    if ("http://www.w3.org/2000/xmlns/".equals(key.getNamespace()))
      {
        return false;
      }

    // Can we add a new node/attr?

    if (node == null)
      {
        // With no node, the question is whether it can be created. An attribute needs an element
        // owner that is mutable and accepts it. Any other node needs room inside the nearest
        // ancestor that exists in the DOM.
        if ( (ownerNode != null) && (key.getNodeType() == Node.ATTRIBUTE_NODE) )
          {
            if (!DomUtils.isElement(ownerNode))
              return false;

            Element parentElement = (Element)ownerNode;

            // model says I can't edit this element, so I'm done
            if (isImmutableImpl(ownerKey, parentElement) ||
                !getModel().canAddAttribute(parentElement, key))
              return false;
          }
        else if (!canAddChild(DomPositionFactory.inside(nearestAncestorInDomNode)))
          {
            return false;
          }
      }
    else
      {
        // consult the model to see if it's "legal" according to the model
        if (isImmutableImpl(key, node) || !getModel().isValueModifiable(node))
          return false;

        // If it's a required attr or elem and it has a "fixed" value,
        // then we can't edit it.  We can only remove it in entirety.
        // Deep fixed-value structures are not handled here.

        // does this node have a required fixed value in the schema?
        if (isRequiredImpl(node, key, ownerNode, ownerKey))
          {
            // A required node with a fixed value is editable only while its current value differs
            // from the fixed one. For example, with fixed "1", a current "1" gives false and a
            // current "2" gives true. This return skips the final isWritable check.
            GrammarComponent      gc;
            String                fixedValue = null;

            gc = getGrammarComponent(key);
            if ( gc instanceof AttributeDef)
              {
                fixedValue = ((AttributeDef) gc).getFixedValue();
              }
            else if ( gc instanceof ElementDef)
              {
                fixedValue = ((ElementDef) gc).getFixedValue();
              }

            // if it's fixed, then we cannot change the value
            if( fixedValue != null )
              {
                Object        value = node.getNodeValue();
                return !fixedValue.equals(value);
              }
          }
      }

    // Last ditch.  Perhaps the value is immutable for another reason

    return isWritable(key);
  }

  protected Class getJavaTypeImpl(
    Node    node,
    XmlKey  nodeKey,
    Object  value)
  {
    // Precedence is the two-argument lookup first, then the simple type's mapped class, then
    // String. A GrammarException is dropped and ends in String.
    Class type = getJavaTypeImpl(node, nodeKey);
    if (type != null) return type;
    try
      {
        SimpleType simpleType = getModifiedSimpleType(node, nodeKey, value);
        type = JavaTypeManager.getInstance().getJavaClass(simpleType);
      }
    catch (GrammarException ge)
      {
      }
    if (type == null) type = String.class;
    return type;
  }

  protected void setNodeToDefaultImpl(
    Node n
    )
  {
    // if it's an attribute node
    if( n.getNodeType() == Node.ATTRIBUTE_NODE )
      {
        Attr att = (Attr)n;
        Element owner = att.getOwnerElement();

        // get the appropriate AttrSetter for this node
        XmlKey key = getNodeXmlKey(n);
        AttributeSetter as = getAttributeSetter(key);
        // A setter receives a null value and decides what the default means. Without one, the
        // attribute is simply removed.
        if(as != null)
          {
            // use it to set the default value
            as.setAttribute( getContext(), key, att, owner, null);
          }
        else
          {
            // do it ourselves
            // remove the attribute node from the owning element
            owner.removeAttributeNode( att );
          }
      }
    // else if it's an element node
    else if( n.getNodeType() == Node.ELEMENT_NODE )
      {
        // An element with no parent is left unchanged.
        if (n.getParentNode() != null) n.getParentNode().removeChild( n );
      }
    // else handle the remaining node types
    else
      {
        _tryRemoveGlobalNodeTypeImpl(n);
      }
  }

  /**
   * Keys that are not attributes are ignored here. An owner that is not an element is left
   * untouched when no setter exists.
   */
  protected void setNodeToDefaultImpl(
    XmlKey key,
    Node ownerNode)
  {
    // if it's an attribute node
    if( key.getNodeType() == Node.ATTRIBUTE_NODE )
      {
        // ask for the attribute setter
        AttributeSetter as = getAttributeSetter(key);
        if(as != null)
          {
            // use it to set the default value
            as.setAttribute(getContext(), key, null, ownerNode, null);
          }
        else if( ownerNode.getNodeType() == Node.ELEMENT_NODE )
          {
            Element owner = (Element)ownerNode;
            // Ensure that the attribute exists before removing it
            if(owner.hasAttributeNS(key.getNamespace(),
                                    key.getLocalName()))
              owner.removeAttributeNS(key.getNamespace(),
                                      key.getLocalName());
          }
      }
  }

  private void _tryRemoveGlobalNodeTypeImpl(
    Node n
    )
  {
    // Comments, CDATA and text are removed, so their parent must not be null. A processing
    // instruction keeps its node but its value is emptied. All other types are left unchanged.
    switch (n.getNodeType())
      {
      case Node.COMMENT_NODE:
      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
        n.getParentNode().removeChild(n);
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        n.setNodeValue("");
        break;
      default:
        break;
      }
  }

  protected DatabindingHandler getDatabindingHandlerImpl(
    Node node,
    XmlKey key)
  {
    return (DatabindingHandler)XmlMetadataMethods.getDatabindingHandler(_evaluator, key, node);
  }

  protected boolean getSupportsDatabindingImpl(
    Node node,
    XmlKey key)
  {
    // A metadata answer, whether true or false, is final. The checks below run only when metadata
    // says nothing.
    Boolean ret = XmlMetadataMethods.isSupportsDatabinding(_evaluator,
                                                           key, node);
    if (ret == null)
      {
        // The fallback applies only to attributes, only when databinding is enabled, and only when
        // the target namespace has a handler.
        if (key.getNodeType() == Node.ATTRIBUTE_NODE)
          {
            if (isDatabindingSupported())
              {
                if (key.getTargetNamespace() != null)
                  {
                    XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(key.getTargetNamespace());
                    Object handler = getDatabindingHandler(nsKey);
                    ret = (handler != null);
                    if (ret)
                      {
                        // The attribute's type must also accept "#{}" as a value. A missing type
                        // or any validation exception means no databinding.
                        SimpleType type = getModifiedSimpleType(node, key, "#{}");
                        if (type == null) return false;
                        try
                          {
                            type.validateValue("#{}");
                          }
                        catch (Exception e)
                          {
                            return false;
                          }
                      }
                  }
              }
          }
      }
    // When nothing decides, the answer is false.
    return _booleanValue(ret, false);
  }

  protected boolean isDatabindingSupportedImpl(
  )
  {
    // Databinding is off by default, so the attribute fallback in getSupportsDatabindingImpl never
    // runs unless this is overridden.
    return false;
  }

  protected String getPropertyNameImpl(
    Node    node,
    XmlKey  nodeKey)
  {
    // An attribute name takes precedence, prefix included. Elements use their local name only.
    QualifiedName attrQName = nodeKey.getAttributeQName();
    if (attrQName != null)
      {
        return attrQName.getQualifiedName();
      }
    switch(nodeKey.getNodeType())
      {
      case Node.ELEMENT_NODE:
        return nodeKey.getElementQName().getName();

      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
        return "data";

      case Node.PROCESSING_INSTRUCTION_NODE:
        return "data";

      case Node.COMMENT_NODE:
        return "data";
      }

    // All other node types have no property name.
    return null;
  }

  protected boolean isSetImpl(
    Node    node,
    XmlKey  key,
    Node    ownerNode
    )
  {
    // Under DOM rules an element's node value is null, so element nodes always report as not set
    // here.
    String value = (node == null) ? null : node.getNodeValue();
    return (value != null);
  }

  protected Object getDisplayValueImpl(
    Node    node,
    XmlKey  key,
    Node    ownerNode,
    Object  value,
    boolean useDefault)
  {
    // A null value stays null. If the grammar cannot format the value, its toString form is used
    // and the failure is logged at FINER.
    if (value == null) return null;
    String strValue = value.toString();
    try
      {
        strValue = getStringRepresentation(key, value);
      }
    catch (GrammarException ge)
      {
        getModel().getLogger().log(Level.FINER,
                                   "Could not get a string representation for value. Instead using: "+strValue,
                                   ge);
      }
    return strValue;
  }

  protected String getFavoritePropertyValueImpl(
    Node    node,
    XmlKey  key
    )
  {
    if (node == null) return null;

    int         type;

    type = key.getNodeType();

    switch ( type )
      {
      case Node.ELEMENT_NODE:
        // An element's favorite value is either the favorite attribute's value or the text of the
        // first matching child, looked up in the element's own namespace.
        XmlKey favoriteProperty = getFavoritePropertyImpl(node, key);
        if (favoriteProperty != null)
          {
            if (favoriteProperty.getNodeType() == Node.ATTRIBUTE_NODE)
              return DomUtils.getAttributeNS(node,
                                             favoriteProperty.getNamespace(),
                                             favoriteProperty.getLocalName());
            else if (favoriteProperty.getNodeType() == Node.ELEMENT_NODE)
              {
                Node n = DomUtils.getNamedChild(node, node.getNamespaceURI(),
                                                favoriteProperty.getLocalName());
                return (n == null) ? null : (DomUtils.getTextNodeValue(n));
              }
          }
        return null;

      case Node.DOCUMENT_TYPE_NODE:
        return null;

      default:
        return node.getNodeValue();
      }
  }

  protected String getPropertyDisplayNameImpl(
    Node    node,
    XmlKey  key,
    Node    ownerNode,
    XmlKey  ownerKey)
  {
    String  name = null;

    // for special DOM node types, we have a "fixed" value
    short  nodeType = key.getNodeType();
    switch (nodeType)
      {
      case Node.ELEMENT_NODE:
      case Node.ATTRIBUTE_NODE:
        name = getShortDisplayNameImpl(node, key);
        return name;
      case Node.CDATA_SECTION_NODE:
      case Node.TEXT_NODE:
        return _textPropertyName;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return _dataPropertyName;
      case Node.COMMENT_NODE:
        return _commentPropertyName;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
      case Node.DOCUMENT_TYPE_NODE:
      case Node.ENTITY_NODE:
      case Node.ENTITY_REFERENCE_NODE:
      case Node.NOTATION_NODE:
        return null;
      default:
        // Every known DOM type is handled above, so only an unexpected type gets here.
        throw new IllegalArgumentException("Unknown node type for: " + node);
      }
  }

  protected boolean isFavoritePropertyImpl(
    Attr    attrNode,
    XmlKey  ownerKey,
    XmlKey  attrKey)
  {
    // A null attribute node is checked against a null owner element.
    Element ownerElement = (attrNode != null) ? attrNode.getOwnerElement() : null;
    return attrKey.equals(getFavoritePropertyImpl(ownerElement, ownerKey));
  }

  protected List<String> getCategoryIdImpl(
    Node n, XmlKey key)
  {
    List<String> ret = XmlMetadataMethods.getCategoryId(_evaluator, key, n);
    // Never returns null, so callers can iterate the result directly.
    if (ret == null) ret = Collections.emptyList();
    return ret;
  }

  protected List<CategoryDefinition> getCategoryDefinitionImpl(Node n, XmlKey key)
  {
    List<CategoryDefinition> result = getCategoryDefinitionImpl(getCategoryIdImpl(n, key));
    // With no declared category, the node falls back to a category built from its group. A missing
    // or empty group uses the "other" group name.
    if (result.isEmpty())
      {
        String group = getGroup(n, key);
        if ((group == null) || (group.isEmpty())) group = _otherGroupName;
        result = getFakeCategoryDefinitionForGroup(group);
      }
    return result;
  }
  }
