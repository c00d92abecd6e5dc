package oracle.bali.xml.model;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.gui.base.inspector.PropertyFormLayoutGenerator;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarUtils;
import oracle.bali.xml.model.annotation.AnnotationMetadataResolver;
import oracle.bali.xml.model.annotation.AnnotationProvider;
import oracle.bali.xml.model.attributeValues.MetadataBackedAttributeValueItemProvider;
import oracle.bali.xml.model.metadata.XmlModelMetadataMethods;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.util.AttributeSetter;
import oracle.bali.xml.util.CollectionUtils;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.ContextualPropertyChangeEvent;
import oracle.bali.xml.validator.PerValidationState;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resolves XML metadata for a model. The per-namespace key lists, the prefix map and the generated
 * layout URLs are built on first use and cached here.
 */
public class XmlMetadataResolver {
  private final Map<String, List<XmlKey>> _nsToTopLevelKeyList =
                    new HashMap<String, List<XmlKey>>();

  private Map<String, String> _prefixToNamespaceMap = null;

  /**
   * Weak keys let a cached generated layout go away once its XmlKey is no longer strongly
   * referenced. Both layout caches store only non-null URLs.
   */
  private Map<XmlKey, URL>    _piLayoutUrls = new WeakHashMap<XmlKey, URL>();
  private Map<XmlKey, URL>    _creatorLayoutUrls = new WeakHashMap<XmlKey, URL>();

  private MetadataEvaluator   _evaluator;

  /**
   * Each allowed element adds its own key if it is not abstract. It then adds its fixed-attribute
   * variants that pass the menu check, then its pseudo keys. Abstract elements still get a key
   * built, because the variant and pseudo-key lookups start from it.
   */
  private List<XmlKey> _getCreatableKeys(XmlKey parentKey,
                                         Collection<ElementDef> allowedElements) {
    GrammarResolver grammarResolver = getContext().getGrammarResolver();
    ArrayList<XmlKey> creatableKeys = new ArrayList<XmlKey>(allowedElements.size());
    for(ElementDef childElement : allowedElements) {
      XmlKey elementKey = 
        DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                       parentKey,
                                       childElement)
        .intern();

      if (!childElement.isAbstract()) {
        // Non-abstract elements are creatable directly.
        creatableKeys.add(elementKey);
      }
            
      Collection<FixedAttributeElementDef> fixedDefs = 
        grammarResolver.getFixedAttributeElementDefs(childElement);
            
      if (!fixedDefs.isEmpty()) {
        // If this ElementDef does specify the replacement of fixed attrs, then
        // we add an XmlKey for each creatable fixed-attr-eD.
        for(FixedAttributeElementDef fe : fixedDefs) {
          QualifiedName feName = fe.getQualifiedName();
                    
          // A copy of the path, with only the last step swapped for the fixed-attribute name. For
          // example, [a, b] becomes [a, fe], so the interned key's own path is left as it is.
          ArrayList elementQNamePath =
            new ArrayList<QualifiedName>(elementKey.getElementQNamePath());
          elementQNamePath.set(elementQNamePath.size() - 1, feName);
                    
          XmlKey feKey = ImmutableXmlKey.createElementKey(elementQNamePath);
          if (isXmlKeyCreatableInMenu(null, parentKey, feKey)) {
            creatableKeys.add(feKey);
          }
        }
      }

      for(XmlKey pseudoKey : _evaluator.getPseudoXmlKeys(elementKey)) {
        if (isXmlKeyCreatableInMenu(null, parentKey, pseudoKey)) {
        }
        creatableKeys.add(pseudoKey);
      }
    }
    // The capacity was sized from allowedElements, but variants and pseudo keys can grow the list.
    // Trimming matters because results may be kept in _nsToTopLevelKeyList.
    creatableKeys.trimToSize();
    return creatableKeys;
  }

  /**
   * The qname is expected to carry a prefix, for example "h:p", giving prefix "h" and local name
   * "p". The prefix is resolved through the preferred-prefix map. A derived key is built only when
   * the parent definition declares the child; otherwise the key comes from the name alone.
   */
  protected XmlKey createXmlKeyFromString(XmlKey parentKey, ElementDef parentDef,
                                          String qname) {
    GrammarResolver grammarResolver = getContext().getGrammarResolver();

    int indexOfColon = qname.indexOf(':');
    String prefix = qname.substring(0, indexOfColon);
    String namespaceURI = getNamespaceURIFromPrefix(prefix);
    String localName = qname.substring(indexOfColon + 1);

    QualifiedName elementQName = QualifiedName.getQualifiedName(namespaceURI, localName);
      
    XmlKey elementKey;
    ElementDef currChildDef = parentDef.getElementDefByName(elementQName);

    if (currChildDef != null) {
      elementKey = DerivedXmlKey.createElementKey(grammarResolver, parentKey, elementQName);
    } else {
      elementKey = ImmutableXmlKey.createElementKey(elementQName);
    }

    elementKey = elementKey.intern();
    return elementKey;
  }

  /**
   * Returns no keys for attribute keys or when no key can be found. An unprefixed name such as
   * "button" takes the parent's namespace, while "f:view" uses the namespace mapped to "f". Empty
   * names are skipped.
   */
  protected List<XmlKey> getPreferredChildrenXmlKeysImpl(Node parentNode, XmlKey parentKey) {
    if (parentKey == null) {
      parentKey = getNodeXmlKey(parentNode);
    }
    if ((parentKey == null) || (parentKey.getAttributeQName() != null)) {
      return Collections.emptyList();
    }

    List<String> preferredChildrenNames = getPreferredChildrenImpl(parentNode, parentKey);
    if ((preferredChildrenNames == null) || preferredChildrenNames.isEmpty()) {
      return Collections.emptyList();
    }

    List<XmlKey> preferredChildrenKeys =
      new ArrayList<XmlKey>(preferredChildrenNames.size());

    // Assumes the parent key resolves to an ElementDef, since getElementDefByName is called on it
    // without a null check.
    ElementDef parentDef = (ElementDef) getGrammarComponent(parentKey);
    GrammarResolver grammarResolver = getContext().getGrammarResolver();

    for(String preferredChildName : preferredChildrenNames) {
      if (preferredChildName.length() > 0) {
        String namespaceURI;
        String localName;

        int indexOfColon = preferredChildName.indexOf(':');
        if (indexOfColon < 0) {
          namespaceURI = parentKey.getNamespace();
          localName = preferredChildName;
        } else {
          String prefix = preferredChildName.substring(0, indexOfColon);
          namespaceURI = getNamespaceURIFromPrefix(prefix);
          localName = preferredChildName.substring(indexOfColon + 1);
        }

        QualifiedName elementQName =
          QualifiedName.getQualifiedName(namespaceURI, localName);

        XmlKey elementKey;
        ElementDef currChildDef = parentDef.getElementDefByName(elementQName);

        if (currChildDef != null) {
          elementKey =
            (DerivedXmlKey.createElementKey(grammarResolver, parentKey, elementQName));
        } else {
          elementKey = ImmutableXmlKey.createElementKey(elementQName);
        }

        elementKey = elementKey.intern();
        preferredChildrenKeys.add(elementKey);
      }
    }
    return preferredChildrenKeys;
  }

  /**
   * A null or empty value for a required node is rejected before any type check. After that the
   * simple type validates the string form. Then any vetoable listener receives both the raw and
   * the string value, and a veto reaches the caller as an exception.
   */
  protected void validateValueImpl(Node node, XmlKey nodeKey, Node ownerNode,
                                   Object newValue)
    throws Exception {
    SimpleType simpleType = getModifiedSimpleType(node, nodeKey, newValue);

    String stringValue = getStringRepresentation(nodeKey, newValue);
    if (((stringValue == null) || "".equals(stringValue))
        && isRequired(nodeKey, ownerNode)) {
      throw new IllegalArgumentException("Required attributes cannot be set " +
                                         "to null.");
    } else {
      if (simpleType != null) {
        simpleType.validateValue(stringValue);
      }
      
      VetoableChangeListener vcl = getValidator(nodeKey);
      if (vcl != null) {
        String propertyName = getPropertyNameImpl(node, nodeKey);
        PropertyChangeEvent e =
          new ContextualPropertyChangeEvent(ownerNode, propertyName, newValue,
                                            stringValue, getContext());
        vcl.vetoableChange(e);
      }
    }
  }

  /**
   * Null stays null. Without a simple type the value's toString() is used.
   */
  protected String getStringRepresentationImpl(XmlKey key, Object value)
    throws GrammarException {
    if (value == null) {
      return null;
    }

    SimpleType st = getModifiedSimpleType(key, value);
    if (st == null) {
      return value.toString();
    } else {
      return JavaTypeManager.getInstance().convertToString(value, st);
    }
  }

  /**
   * Throws for required attributes. If an AttributeSetter exists, it receives "" and its result is
   * returned; otherwise the attribute is removed from its owner.
   */
  protected boolean setAttributeEmptyStringImpl(Attr attribute, Object newValue) {
    if (isRequired(attribute, attribute.getOwnerElement())) {
      throw new IllegalArgumentException(getContext().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
    } else {
      XmlKey key = getNodeXmlKey(attribute);
      Element owner = attribute.getOwnerElement();
      AttributeSetter as = getAttributeSetter(key);
      if (as != null) {
        return as.setAttribute(getContext(), key, attribute, owner, "");
      }

      owner.removeAttributeNS(attribute.getNamespaceURI(),
                              DomUtils.getLocalName(attribute));
      return true;
    }
  }

  /**
   * Clearing a non-required node removes it from its parent, so the node must have a parent.
   */
  protected boolean setNodeEmptyStringImpl(Node node, Object newValue) {
    Node parent = node.getParentNode();
    if (isRequired(node, parent)) {
      throw new IllegalArgumentException(getContext().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
    } else {
      parent.removeChild(node);
      return true;
    }
  }

  protected void handleModelInvalidateEvent(XmlModelEvent event) {
    // Noop
  }
  
  protected void handleModelChangeEvent(XmlModelEvent event) {
    // Noop
  }

  protected boolean isPaletteDisplayedForGrammarImpl(Grammar g) {
    return true;
  }
  
  protected boolean isAllPalettePageDisplayedForGrammarImpl(Grammar g) {
    return true;
  }

  /**
   * Determine whether the Palette should use a special page for preferred content.
   *
   * @return true by default
   */  
  protected boolean isPreferredPalettePageEnabledImpl() {
    return true;
  }

  /**
   * Sync failures are logged at SEVERE and swallowed, so callers cannot tell whether syncing
   * succeeded.
   */
  protected void syncNodeImpl(Node oldNode, Node newNode, XmlKey key, XmlKey hint) {
    try {
      DomUtils.syncNode(oldNode, newNode);
    } catch (Exception e) { 
      // Sync failures are only logged.
      getModel().getLogger().log(Level.SEVERE, "Error calling syncNode", e);
    } 
  }

  /**
   * For nodes in the document, the order is the metadata layout, then the extra layouts, then
   * annotation layouts. A generated layout is used only if the first two produce nothing. Nodes
   * outside the document get only the generated creator layout. The generator is disposed even
   * when generation throws.
   */
  protected List<URL> getPropertyFormLayoutImpl(PropertyModel propertyModel, XmlKey key, 
                                                Node node) {
    PropertyFormLayoutGenerator pflg =
      PropertyFormLayoutGenerator.newInstance();

    List<URL> urls = new ArrayList<URL>(3);
    URL url = null;

    try {
      pflg.setPropertyModel(propertyModel);
      pflg.setInspectableKey(key);

      // We must not return the creator layout if the Node is part of the 
      // Document hierarchy.
      if (DomUtils.isInDocumentHierarchy(node)) {
        List<URL> extraUrls = getExtraPropertyFormLayouts(key, node);
        url = XmlModelMetadataMethods.getPropertyFormLayout(getMetadataEvaluator(),
                                                            key, node);
        if(url != null) {
          urls.add(url);
        }
        if(extraUrls != null) {
          urls.addAll(extraUrls);
        }
        // A layout is generated only when no metadata layouts were found and the key has a grammar
        // component.
        if (urls.isEmpty() &&
            (GrammarUtils.getGrammarComponent(getContext().getGrammarResolver(),
                                              key) != null)) {
          url = _piLayoutUrls.get(key);
          if (url == null) {
            url = pflg.generatePIPropertyLayout();
            if (url != null) {
              _piLayoutUrls.put(key, url);
            }
          }
          if (url != null) {
            urls.add(url);
          }
        }

        // Add layout from an Annotation File to this list
        if (node != null) {
          urls.addAll(_getAnnotationLayoutFile(node));
        }
      } else {
        url = _creatorLayoutUrls.get(key);
        if (url == null) {
          url = pflg.generateCreatorPropertyLayout();
          if (url != null) {
            _creatorLayoutUrls.put(key, url);
          }
        }
        if (url != null) {
          urls.add(url);
        }
      }
    } finally {
      pflg.dispose();
    }
    return urls;
  }


  /**
   * Get AnnotationLayoutFile for given Node
   * @param node to get layout file for.
   * @return the annotation layout URLs, or an empty list if there are none.
   */
  private List<URL>  _getAnnotationLayoutFile(Node node) {
     AnnotationProvider provider =
                        getContext().getAnnotationModel().getAnnotationProvider(node);
     if (provider != null) {
        AnnotationMetadataResolver annResolver =
          getContext().getAnnotationMetadataResolver();
        List<URL> annotationLayoutURLs =
          annResolver.getAnnotationPropertyFormLayouts(provider, node);
        if (annotationLayoutURLs != null) {
          return annotationLayoutURLs;
        }
      }
      return  Collections.emptyList();
  }


  protected List<URL> getExtraPropertyFormLayouts(XmlKey key, Node node) {
    URL url = XmlModelMetadataMethods.getExtraPropertyFormLayout(getMetadataEvaluator(),
                                                                 key, node);
    if(url == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(url);
  }

  /**
   * Utility for use within methods that have signatures including both an XmlKey and a Node.
   * @param key the XmlKey associated with this method call, may be null
   * @param node the Node associated with this method call, may be null
   * @return the Node Type if node is not null; if the node is null the XmlKey type is returned if the
   *         XmlKey is not null; otherwise, Short.MAX_VALUE is returned
   */
  protected final short getNodeType(XmlKey key, Node node) {
    if (node != null) {
      return node.getNodeType();
    } else if (key != null) {
      return key.getNodeType();
    } else {
      return Short.MAX_VALUE;
    }
  }


  /**
   * Add because <any> allowed in W3C XML Schema grammars.
   * sub-classes must always return a boolean indicating whether to include the items
   * @param parentKey Incoming for sub-class determination.
   * @param namespace Incoming for sub-class determination.
   * @return boolean True by default
   */
  protected boolean includeItemsInCreatableKeysDueToWildcard(XmlKey parentKey,
                                                             String namespace) {
    return true;
  }

  protected String getBundleNameForLayoutFileImpl(Node node, XmlKey key, URL layoutFile) {
    XmlKey nsKey = ImmutableXmlKey.getNamespaceKey(key);
    return getDefaultBundleName(nsKey);
  }

  /**
   * Checks whether the cavip should be provided to the editor. Only
   * metadata-backed providers for components that are not constrained to
   * enumerations qualify.
   *
   * @param cavip may be null
   * @param validationContext the validation context
   * @param node may be null
   * @param key the key being checked
   * @return boolean true if the cavip should be provided
   */
  protected boolean checkAttributeValueItemProviderConstraint(ContextualAttributeValueItemProvider cavip,
                                                              ModelValidationContext validationContext,
                                                              Node node,
                                                              GrammarComponent grammarComponent,
                                                              XmlKey key) {
    // Returns false for a null provider, a provider not backed by metadata, a missing grammar
    // component, or a simple type limited to enumerations.
    if (cavip == null) {
      return false;
    }


    //No check required until we are metadata based.
    if (!(cavip instanceof MetadataBackedAttributeValueItemProvider)) {
      return false;
    }

    if(grammarComponent == null)
      return false;

    Type type = null;

    if (grammarComponent instanceof ElementDef)
      type = ((ElementDef)grammarComponent).getType();
    else if (grammarComponent instanceof AttributeDef)
      type = ((AttributeDef)grammarComponent).getType();


    if (TypeUtils.isSimpleType(type) &&  AttributeValueUtils.isConstrainedToEnumerations((SimpleType)type))
      return false;

    return true;
  }

  /**
   * Checks only providers limited to enumerations. The value comes from an element's text or an
   * attribute's value, and a value the provider rejects is reported as a warning.
   */
  private void _checkValueConstraint(ContextualAttributeValueItemProvider cavip,
                                               ModelValidationContext validationContext,
                                               PerValidationState validationState, Node node,
                                               XmlKey key) {
    String value = null;
    String msg = null;
    if (cavip.isConstrainedToEnumeration()) {

      if (node instanceof org.w3c.dom.Element) {
          value = DomUtils.getTextNodeValue(node);
          msg = "Value " + value + " for element " + key.getElementQName();
        }
      else if (node instanceof org.w3c.dom.Attr) {
        value = node.getNodeValue();
        msg = "Value " + value + " for attribute " + key.getAttributeQName();
        }

      if (!cavip.validateAttributeValueItem(value)) {
        validationContext.reportWarning(validationState,
                                        37,
                                        msg + " is not specified in the enumeration",
                                        node, key);        
      }
    }
  }

  private synchronized void _clearPrefixToNamespaceMap() {
    _prefixToNamespaceMap = null;
  }

  /**
   * Built from each grammar's preferred prefix. When two grammars share a prefix, the one iterated
   * later wins, and grammars with no preferred prefix are not mapped. Synchronized with the clear
   * method so a rebuild and a clear never overlap.
   */
  private synchronized Map _getPrefixToNamespaceMap() {
    if (_prefixToNamespaceMap == null) {
      _prefixToNamespaceMap = new HashMap<String, String>(13);
      Collection grammars = getContext().getGrammarResolver().getGrammars();
      Iterator gIter = grammars.iterator();
      
      while (gIter.hasNext()) {
        Grammar g = (Grammar) gIter.next();
        String ns = g.getTargetNamespace();
          
        XmlKey gKey = ImmutableXmlKey.createNamespaceKey(ns);
        String preferredPrefix = getPreferredPrefix(gKey);

        if (preferredPrefix != null) {
          // last grammar wins "Latest metadata wins"
          _prefixToNamespaceMap.put(preferredPrefix, ns);
        }
      }
    }

    return _prefixToNamespaceMap;
  }
  
  private boolean _booleanValue(Boolean obj, boolean defaultValue) {
    if (obj == null) {
      return defaultValue;
    }
        
    return obj.booleanValue();
  }

  private int _intValue(Number obj, int defaultValue) {
    if (obj == null) {
      return defaultValue;
    }
        
    return obj.intValue();
  }

  /**
   * A fixed-attribute element shows as "local - value", for example "value - 0". A non-empty value
   * actually set on the element takes precedence over the grammar's fixed value.
   */
  private String _getDefaultShortDisplayName(Element element, XmlKey key) {
    String local = key.getLocalName();
        
    QualifiedName lastQName = key.getElementQName();
    String fixedAttrValue = lastQName.getAttributeValue();
    if (fixedAttrValue != null) {
      // this is a fixed attribute element, convention is Property Value
      if (element != null) {
        // we may have a better idea of the fixed attribute value
        String specifiedValue =
          element.getAttributeNS(lastQName.getAttributeNamespace(),
                                 lastQName.getAttributeName());
        if (specifiedValue != null && !specifiedValue.isEmpty()) {
          fixedAttrValue = specifiedValue;
        }
      }
      return _formatADashB(local, fixedAttrValue);
    }
        
    return local;
  }

  /**
   * Builds the label "name - favoriteValue". A doctype is named by its public id, then its system
   * id, then its name. Text and comment nodes have no name, so only their favorite value is
   * returned, which may be null.
   */
  private String _getNameAndFavoriteProperty(Node node) {
    String displayName;
    switch (node.getNodeType()) {
    case Node.DOCUMENT_TYPE_NODE:
      DocumentType docType = (DocumentType)node;
      if (docType.getPublicId() != null) {
        displayName = docType.getPublicId();
      } else if (docType.getSystemId() != null) {
        displayName = docType.getSystemId();
      } else {
        displayName = docType.getName();
      }
      break;
    case Node.TEXT_NODE:
    case Node.COMMENT_NODE:
      // We don't use the tag name since it's "#text" for text and "#comment"
      // for comment, not helpful for the user.
      displayName = "";
      break;
    default:
      displayName = getShortDisplayName(node);
      break;
    }
        
    XmlKey nodeKey = getNodeXmlKey(node);

    String favoritePropertyValue = null;
    XmlKey favoriteProperty = getFavoriteProperty(nodeKey);
    if (favoriteProperty != null && 
        !favoriteProperty.equals(_getFixedAttribute(nodeKey))) {
      // Don't use fixed attribute as favoriteProperty
      //  <value>0</value> displays as "value"
      //  <value>0 - Select All</value> displays as "value - 0"
      favoritePropertyValue = getFavoritePropertyValue(node);

      // Limit the length of the favorite property tooltip
      // display to maximum of 500 chars.
      if (favoritePropertyValue != null) {
        // Cuts the value to 497 chars plus "..." for exactly 500. Whitespace is collapsed
        // afterwards, so the final text can be shorter.
        if (favoritePropertyValue.length() > 500) {
          StringBuffer newFav = new StringBuffer(500);
          newFav.append(favoritePropertyValue.substring(0, 497));
          newFav.append("...");
          favoritePropertyValue = newFav.toString();
        }
        // Each run of spaces, tabs or newlines becomes one space, so the label stays on one line.
        Matcher matcher = _WHITESPACE_PATTERN.matcher(favoritePropertyValue);
        favoritePropertyValue = matcher.replaceAll(" ");
        favoritePropertyValue = favoritePropertyValue.trim();
      }
    }

    boolean hasFavoriteProperty = favoritePropertyValue != null &&
                                  favoritePropertyValue.length() > 0;
    boolean hasDisplayName = displayName != null && displayName.length() > 0;

    if (!hasDisplayName) {
      return favoritePropertyValue;
    }
    if (hasFavoriteProperty) {
      return _formatADashB(displayName, favoritePropertyValue);
    } else {
      return displayName;
    }
  }

  protected final boolean isFavoritePropertyFixedAttributeImpl(XmlKey key) {
    // If favorite Property is also the name of the 
    // fixed attribute for an element then do not show the 
    // node's favorite property.
    XmlKey fixedAttribute = _getFixedAttribute(key);
    if( fixedAttribute != null && 
        fixedAttribute.equals(getFavoriteProperty(key)) )
      return true;
    return false;
  }

  /**
   * Only element keys whose last QName carries a fixed attribute value yield a key. The result is
   * an attribute key on the same path.
   */
  private XmlKey _getFixedAttribute(XmlKey key) {
    if( key.getNodeType() != Node.ELEMENT_NODE) 
      return null;

    QualifiedName qName = key.getElementQName();
    if (qName.getAttributeValue() != null) {
      return ImmutableXmlKey.createAttributeKey(key.getElementQNamePath(),
                                                qName.getAttributeName());
    }
    return null;
  }

  /**
   * A namespace without a grammar caches an empty list, so the lookup is not repeated. Cached
   * lists are unmodifiable because callers share them.
   */
  private List<XmlKey> _getTopLevelNonAbstractElementKeys(String namespace) {
    List<XmlKey> keys = _nsToTopLevelKeyList.get(namespace);
    if (keys == null) {
      Grammar grammar = 
        getContext().getGrammarProvider().getGrammarForNamespace(namespace);
      if (grammar == null) {
        keys = Collections.emptyList();
      } else {
        keys = CollectionUtils.createUnmodifiableList(_getCreatableKeys(ImmutableXmlKey.createNamespaceKey(namespace),
                                                                        grammar.getElementDefs()));
      }
      _nsToTopLevelKeyList.put(namespace, keys);
    }
    return keys;
  }    


  private static String _formatADashB(String first, String second) {
    return FastMessageFormat.formatMessage("{0} - {1}", first, second);
  }
  
  /**
   * Checks an insertion into a container whose content model is an "all" group, where each allowed
   * child definition may appear at most once. The existing children use up entries from the
   * allowed set first, then the inserted keys (when given) or the inserted nodes. For example,
   * with allowed {a, b}, an existing a and an inserted a, the check fails.
   */
  private boolean _isValidAllInsertion(Node containerNode, NodeList insertNodes,
                                      List insertKeys) {
    ElementDef containerDef = (ElementDef) getGrammarComponent(containerNode);
    
    Set allowedContents = new HashSet(containerDef.getElementDefs());

    NodeList currentChildren = containerNode.getChildNodes();

    boolean isValid = _isValidAllInsertionNodes(allowedContents, currentChildren);
    if (isValid) {
      if (insertKeys != null) {
         isValid = _isValidAllInsertionKeys(allowedContents, insertKeys);
      }
      else {
         isValid = _isValidAllInsertionNodes(allowedContents, insertNodes);
      }
    }
    return isValid;
  }

  private boolean _isValidAllInsertionNodes(Set availableElementDefs, NodeList insertNodes) {
    int childCount = insertNodes.getLength();
    for (int i = 0; i < childCount; i++) {
      Node currentChild = insertNodes.item(i);

      GrammarComponent childGrammar = getGrammarComponent(currentChild);       
      // Removal fails when the definition was already used up or was never allowed, so a repeated
      // child also fails.
      if(!availableElementDefs.remove(childGrammar)) 
        return false;
    }
    return true;
  }

  private boolean _isValidAllInsertionKeys(Set availableElementDefs, List insertKeys) {
    int keyCount = insertKeys.size();
    for (int i = 0; i < keyCount; i++) {
      XmlKey currentKey = (XmlKey)insertKeys.get(i);
      GrammarComponent childGrammar = getGrammarComponent(currentKey);
      if (childGrammar == null) {
        childGrammar = getGrammarComponent(currentKey);
      }
      if(!availableElementDefs.remove(childGrammar))
        return false;
    }
    return true;
  }


  private static final Pattern _WHITESPACE_PATTERN = Pattern.compile("[\\s]+");
}
