package oracle.bali.xml.model;

import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyEditor;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.Icon;
import oracle.bali.share.event.ListenerManager;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.resolver.GrammarResolverAdapter;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinition;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.model.contract.ContractDefinition;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.model.convert.ConvertPlugin;
import oracle.bali.xml.model.creatable.XmlCreatablePlugin;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.model.dependency.DependencyUtils;
import oracle.bali.xml.model.dependency.ReferenceFactory;
import oracle.bali.xml.model.dependency.id.IdReference;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.validator.BaseValidatorCallback;
import oracle.bali.xml.validator.PerValidationState;
import oracle.bali.xml.validator.ValidationContext;
import oracle.bali.xml.validator.ValidationException;
import oracle.bali.xml.validator.ValidatorCallback;
import org.w3c.dom.Node;

public class XmlMetadataResolver
{
  private AbstractModel _model;

  /**
   * Collapses a group that occurs exactly once (minOccurs and maxOccurs both 1) and has at most
   * two particles. With two particles only the second one is followed, so the first is ignored.
   * Unwrapping repeats for as long as that particle is itself a ContentGroup.
   */
  private static ContentGroup _getRealContentGroup(ContentGroup group)
  {
    if (group != null)
    {
      //check maxOccurs and minOccurs
      if (group.getMaxOccurs() == 1 && group.getMinOccurs() == 1)
      {
        group.getVariety();
  
        //Only groups with at most 2 particles are unwrapped
        Collection contents = group.getComponents();
        if (contents.size() <= 2)
        {
          Iterator contentsIterator = contents.iterator();
          Object onlyChild = contentsIterator.next();
          if (contents.size() == 2)
          {
            onlyChild = contentsIterator.next();
          }
          if (onlyChild instanceof ContentGroup)
          {
            return _getRealContentGroup((ContentGroup)onlyChild);
          }
        }
      }
    }
    // Returns the argument unchanged, including null, when it cannot be unwrapped any further.
    return group;
  }

  /**
   * Helper method to determine if a selection is Transferable or Deletable.
   * @param isTransfer true to check for transferability
   * @return true if the current selection is transferable, otherwise false.
   */
  private boolean _isSelectionTransferableOrDeletable(boolean isTransfer)
  {
    Selection sel = getModel().getSelection();
    if (sel.isEmpty())
    {
      // an empty selection is neither transferable nor deletable
      return false;
    }

    // check each selected node, if any are not transferable, then the whole
    // selection is not transferable.
    Iterator itor = sel.getSelectedNodes();
    // Stops at the first node that fails, so a single failing node makes the whole selection fail.
    while (itor.hasNext())
    {
      Node curNode = (Node) itor.next();
      if (isTransfer && !isTransferable(curNode))
        return false;
      else if (!isTransfer && !isDeletable(curNode))
        return false;
    }
    // If we made it here then the node(s) are transferable or deletable, as appropriate
    return true;
  }

  /**
   * Clear any caching done by this instance
   */
  private void _clearCache()
  {
    // Drops every grammar-derived cache. GrammarListener.invalidate calls this, so any new
    // grammar-derived cache must also be cleared here or it will serve stale data.
    _favoriteProperties.clear();
    _availableAttributeKeys.clear();
    _requiredAttributeKeys.clear();
    _requiredChildElementKeys.clear();
    _cachedVirtualAttrKeys.clear();
    _creatableKeys.clear();
    _nsToTopLevelKeyList.clear();  // clearing out the top level keys list.
    _clearPrefixToNamespaceMap();
    _elementKeyToIdAttributeQName.clear();
    _clearTopLevelCategoryDefinitions();
    _clearGlobalContractCache();

    _piLayoutUrls.clear();
    _creatorLayoutUrls.clear();

    _clearAttributeValueProviderDeclarationsMap();
  }
  
  /**
   * Returns the QName of the first attribute of the element with the given
   * key whose type is an ID type, or null if there is no such attribute.
   * The result is cached per key.
   */
  private QualifiedName _getIdAttributeName(XmlKey key)
  {
    // Values are either a QualifiedName or _UNSET_VALUE. The sentinel records "looked up, no ID
    // attribute", because the concurrent cache map cannot hold null values. A missing entry means
    // the lookup has not been done yet.
    Object cached = _elementKeyToIdAttributeQName.get(key);
    if (cached == _UNSET_VALUE)
      return null;

    if (cached instanceof QualifiedName)
      return (QualifiedName) cached;

    QualifiedName ret = null;
    GrammarComponent gc = getGrammarComponent(key);
    // The grammar component may be null
    if (gc instanceof ElementDef)
    {
      ElementDef def = (ElementDef)gc;
      Collection<AttributeDef> attrDefs = def.getAttributeDefs();
      for (AttributeDef attrDef : attrDefs)
      {
        if (TypeUtils.isIdType(attrDef.getType()))
        {
          ret = attrDef.getQualifiedName();
          // Only the first ID-typed attribute, in getAttributeDefs order, is used.
          break;
        }
      }
    }
    cached = (ret == null) ? _UNSET_VALUE : ret;
    _elementKeyToIdAttributeQName.put(key, cached);
    return ret;
  }

  private ResourceBundle _getDefaultBundle(
    Node     node,
    XmlKey   key)
  {
    String bundleName = getDefaultBundleNameImpl(node, key);
    if (bundleName == null)
      return null;

    // A null bundle name yields null, but a named bundle that cannot be found makes getBundle
    // throw MissingResourceException.
    return ResourceBundle.getBundle(bundleName, getLocale());
  }

  private ValidatorCallback _getAttachedValidatorCallback(
    Node    node,
    XmlKey  xmlKey)
  {
    ValidatorCallback vc = getValidatorCallback(node, xmlKey);
    // The callback is bound to this resolver's context before it is returned, so callers always
    // receive an attached BaseValidatorCallback.
    if (vc != null && vc instanceof BaseValidatorCallback)
    {
      ((BaseValidatorCallback)vc).__ensureContextIsAttached(getContext());
    }
    return vc;
  }

  /**
   * Reports a warning if the given key is deprecated.
   */
  private void _checkDeprecation(
    ValidationContext   validationContext,
    PerValidationState  validationState,
    Node                node,
    XmlKey              xmlKey)
  {
    if (isDeprecated(xmlKey))
    {
      ValidationException vex =
        new XmlMetadataValidationException(120, getDeprecated(xmlKey), node, null);
      // Deprecation is reported as a warning only, so validation of the node carries on.
      validationContext.reportWarning(validationState, vex);
    }
  }
  
  private class Listener extends XmlModelAdapter
  {
    @Override
    public void invalidate(XmlModelEvent event)
    {
      handleModelInvalidateEvent(event);
    }
    
    @Override
    public void modelChanged(XmlModelEvent event)
    {
      handleModelChangeEvent(event);
    }
  }

  private class GrammarListener extends GrammarResolverAdapter
  {
    public void invalidate(GrammarResolverEvent e)
    {
      // A grammar invalidation makes every derived cache stale. A plain resolver change is only
      // forwarded to listeners and keeps the caches.
      _clearCache();
    }

    public void grammarResolverChanged(GrammarResolverEvent e)
    {
      fireXmlMetadataResolverEvent(e);
    }
  }

  /**
   * Returns true if the specified node is required, given the context
   * provided by the parent node.
   *
   * @param child   the child node that may or may not (depending on the
   *                parent) be deleted or added. Required
   * @param parent  the parent of the child in the context in which it is
   *                to be removed from or added to the parent.
   *
   * @return boolean  true if the child is required, false else.
   */
  public final boolean isRequired(Node child, Node parent)
  {
    if (parent == null)
    {
      // A null parent is logged with an exception to capture the stack trace, but the method
      // answers false instead of throwing.
      _LOGGER.log(Level.WARNING, "Null parent node passed to isRequired()",
                  new IllegalArgumentException("Null parent node passed to isRequired()"));
      return false;
    }
    return isRequiredImpl(child, getNodeXmlKey(child), parent, getNodeXmlKey(parent));
  }

  /**
   * Returns true if the specified key is required under the given
   * parent node
   *
   * @param childKey the childKey that may or may not (depending on the
   *                 parent) be deleted or added. Required
   * @param parent   the parent of the child in the context in which it is
   *                 to be removed from or added to the parent.
   *
   * @return boolean true if the child is required, false else.
   */
  public final boolean isRequired(XmlKey childKey, Node parent)
  {
    if (parent == null)
    {
      _LOGGER.log(Level.WARNING, "Null parent node passed to isRequired()",
                  new IllegalArgumentException("Null parent node passed to isRequired()"));
      return false;
    }
    return isRequiredImpl(null, childKey, parent, getNodeXmlKey(parent));
  }

  /**
   * If the nodes in question are actually in the document tree, use
   * isRequired(Node child, Node parent)instead.
   *
   * @param childKey  the child key of the child whose requirement we are
   *                  interested in.
   * @param parentKey the parent in which the child may or may not be required
   *                  under.
   *
   * @return boolean  true if the child is required, false else.
   *
   * @see #isRequired(Node child, Node parent)
   */
  public final boolean isRequired(XmlKey childKey, XmlKey parentKey)
  {
    if (parentKey == null)
    {
      _LOGGER.log(Level.WARNING, "Null parentKey passed to isRequired()",
                  new IllegalArgumentException("Null parentKey passed to isRequired()"));
      return false;
    }
    return isRequiredImpl(null, childKey, null, parentKey);
  }

  /**
   * Implementation of isRequired semantics, params as
   * {@link #isRequired(Node,Node)} and {@link #isRequired(XmlKey,XmlKey)}.
   *
   * @param child     the child node, may be null.
   * @param childKey  key of the child.
   * @param parent    parent of the child.
   * @param parentKey parentKey of the child.
   *
   * @return boolean  true if the child is required, false else.
   */
  protected boolean isRequiredImpl(
    Node    child,
    XmlKey  childKey,
    Node    parent,
    XmlKey  parentKey)
  {
    // A missing key on either side means nothing can be required, so this returns false rather
    // than throwing.
    if ((childKey == null) || (parentKey == null))
      return false;
    
    // An attribute is required if it is in the required attribute set of the
    // parent; an element is required if it is in the required child element set.
    checkNodeType:
    {
      short childNodeType = childKey.getNodeType();
      if (childNodeType == Node.ATTRIBUTE_NODE)
      {
        Set<XmlKey> requiredAttrKeys = _getRequiredAttributeKeys(parentKey);
        return requiredAttrKeys.contains(childKey);
      } else if (childNodeType == Node.ELEMENT_NODE)
      {
      } else if (childNodeType == Node.TEXT_NODE)
      {
        // For text keys this reads the parent's own parent node, so it needs a non-null parent.
        // The key-only overloads pass null for it.
        return isTextValueRequired(getNodeXmlKey(parent.getParentNode()));
      }
      else break checkNodeType;

      // Element keys fall through from the empty ELEMENT_NODE branch to this check. Every node
      // type other than attribute, element or text breaks out of the block and yields false.
      Set<XmlKey> requiredChildElementKeys = _getRequiredChildElementKeys(parentKey);
      return requiredChildElementKeys.contains(childKey);
    }

    return false;
  }

  /**
   * Implementation of isTextValueRequired, param as
   * {@link #isTextValueRequired(XmlKey key)}.
   * @param key key of the element of interest
   * @return true if the element text value is required, false otherwise
   *
   * @see #isTextValueRequired(XmlKey key)
   */
  protected boolean isTextValueRequiredImpl(XmlKey key)
  {
    GrammarComponent gc = getGrammarComponent(key);
    ElementDef grammarElement = (ElementDef)gc;
    if (grammarElement != null)
    {
      // When no simple type is found, the text value is treated as not required.
      SimpleType simpleType =
        TypeUtils.getSimpleTypeAncestor(grammarElement.getType());
  
      if (simpleType != null)
      {
        try
        {
          simpleType.validateValue("");
        }
        catch (GrammarException e)
        {
          // if the empty string is not allowed then this is a required element
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Calculates and returns all <code>XmlKeys</code> for the required
   * attributes that are valid on the given element <code>XmlKey</code>.
   *
   * @param elementKey XmlKey for which we return the set of valid required
   *                   attributes.
   */
  private Set<XmlKey> _getRequiredAttributeKeys(XmlKey elementKey)
  {
    // The result is computed once per element key and kept until _clearCache runs on grammar
    // invalidation.
    Set<XmlKey> requiredAttrSet = _requiredAttributeKeys.get(elementKey);
    if (requiredAttrSet == null)
    {
      requiredAttrSet = new HashSet<>();
      //Find the attributes for the element.
      GrammarComponent grammarComponent = getGrammarComponent(elementKey);
      if (grammarComponent instanceof ElementDef) 
      {
        ElementDef elementDef  = (ElementDef)grammarComponent;
        Collection<AttributeDef> attrDefs = elementDef.getAttributeDefs();
        for (AttributeDef attr : attrDefs)
        {
          if (attr.isRequired())
          {
            XmlKey requiredAttrKey = 
              DerivedXmlKey.createAttributeKey(getContext().getGrammarResolver(),
                                                elementKey,
                                                attr.getQualifiedName()).intern();
            requiredAttrSet.add(requiredAttrKey);
          }
        }
      }
      
      // Empty results are cached as the shared immutable empty set, so the lookup is not repeated.
      // Callers must not modify a returned set.
      if (requiredAttrSet.isEmpty())
        requiredAttrSet = Collections.emptySet();
      _requiredAttributeKeys.put(elementKey, requiredAttrSet);
    }
    return requiredAttrSet;
  }

  /**
   * Returns the child element keys that are required for the element key.
   */
  private Set<XmlKey> _getRequiredChildElementKeys(XmlKey parentKey)
  {
    Set<XmlKey> requiredChildSet = _requiredChildElementKeys.get(parentKey);
    if (requiredChildSet == null)
    {
      requiredChildSet = new HashSet<>();

      GrammarComponent grammarComponent = getGrammarComponent(parentKey);
      if (grammarComponent instanceof ElementDef)
      {
        ElementDef parentDef = (ElementDef)grammarComponent;
        Type type = parentDef.getType();
        // If the type isn't complex, that means there are no children
        // to worry about.
        if (type instanceof ComplexType)
        {        
          ComplexType complexType = (ComplexType)type;
          _getRequiredChildElementKeysFromGroup(parentKey,
                                                complexType.getContentGroup(),
                                                requiredChildSet);
        }
      }
    
      // Same rule as for required attributes: empty results become the shared immutable empty set.
      if (requiredChildSet.isEmpty())
        requiredChildSet = Collections.emptySet();
      _requiredChildElementKeys.put(parentKey, requiredChildSet);
    }
    return requiredChildSet;
  }

  private void _getRequiredChildElementKeysFromGroup(XmlKey parentKey,
                                                     ContentGroup group,
                                                     Set<XmlKey> requiredChildSet)
  {
    if (group == null)
    {
      return;
    }

    Collection particles = group.getComponents();
    if (particles != null)
    {
      Iterator iter = particles.iterator();
      // variety 8 is a choice
      if (group.getVariety() == 8)
      {
        // A choice with exactly one particle and nonzero minOccurs makes
        // that particle required
        if (group.getMinOccurs() > 0 && particles.size() == 1)
        {
          // get the one particle
          Object choiceParticle = iter.next();
          if (choiceParticle instanceof ElementDef)
          {
            ElementDef choiceParticleDef = (ElementDef)choiceParticle;
            XmlKey childKey =
              DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                             parentKey,
                                             choiceParticleDef);
            requiredChildSet.add(childKey);
          }
        }
      }
      else
      {
        // In any other group, each element with minOccurs > 0 is required. Nested groups are
        // searched whatever their own minOccurs is.
        while (iter.hasNext())
        {
          Object particle = iter.next();
          if (particle instanceof ElementDef)
          {
            ElementDef elementDef = (ElementDef)particle;
            // Abstract elements are skipped because an abstract declaration can never appear in a
            // document itself.
            if (elementDef.getMinOccurs() > 0 && !elementDef.isAbstract())
            {
              XmlKey childKey = 
                DerivedXmlKey.createElementKey(getContext().getGrammarResolver(),
                                               parentKey,
                                               elementDef);
              requiredChildSet.add(childKey);
            }
          }
          else if (particle instanceof ContentGroup)
          {
            ContentGroup subgroup = (ContentGroup)particle;
            _getRequiredChildElementKeysFromGroup(parentKey, subgroup, requiredChildSet);
          }
        }
      }
    }
  }

  private static <K, V> Map<K, V> _sCreateCacheMap(int initSize)
  {
    // Concurrent map with load factor 0.75 and concurrency level 4. For example, initSize 100
    // gives room for about 75 entries before resizing. Null keys and values are rejected, which is
    // why sentinels such as _UNSET_VALUE exist.
    return new ConcurrentHashMap<>(initSize, 0.75F, 4);
  }

  private static <T> T _instantiate(Class<T> clazz)
  {
    try
    {
      // Any failure, such as a missing no-arg constructor or an exception from the constructor, is
      // logged and turned into null. Callers must handle a null result.
      return clazz.newInstance();
    }
    catch (Exception e)
    {
      _LOGGER.log(Level.WARNING, "Could not instantiate class " + clazz, e);
      return null;
    }
  }

  private boolean _translatableInlineEditingDisabled()
  {
    // The preference is unboxed directly, so it must hold a non-null Boolean.
    return (Boolean) _model.getContext()
      .getTransientPreferenceValue(XmlPreferences.TRANSLATABLE_INLINE_EDITING_DISABLED);
  }

  /**
   * Returns the parent key of the creation context. If it is missing or the
   * document key, the key of the parent of the position's target node is
   * used instead, when available.
   */
  private XmlKey _getParentKey(XmlCreationContext context)
  {
    XmlKey parentKeyFromContext = context.getParentKey();
    if (parentKeyFromContext == null || parentKeyFromContext.getNodeType() == Node.DOCUMENT_NODE)
    {
      DomPosition position = context.getDomPosition();
      // Only before/after positions are used, because there the new node becomes a sibling of the
      // target and shares its parent. Other positions keep the context key.
      if (position != null && (position.isAfter() || position.isBefore()))
      {
        Node targetNode = position.getTargetNode();
        if (targetNode != null)
        {
          Node parentNode = targetNode.getParentNode();
          if (parentNode != null)
          {
            XmlKey parentKeyAccordingToChild = getNodeXmlKey(parentNode);
            if (parentKeyAccordingToChild != null)
            {
              return parentKeyAccordingToChild;
            }
          }
        }
      }
    }
    // Falls back to the context key even when it is null or the document key.
    return parentKeyFromContext;
  }

  private       ListenerManager _listeners = new ListenerManager();
  /**
   * Unlike the concurrent caches below, this map and the namespace map are plain HashMaps.
   */
  private final Map<XmlKey, XmlKey> _favoriteProperties    = new HashMap<>();
  /* This map caches the top level component keys for each namespace */
  private final Map<String, List<XmlKey>> _nsToTopLevelKeyList    = new HashMap<>();
  private final Map<XmlKey, List<XmlKey>> _availableAttributeKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _requiredAttributeKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _requiredChildElementKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Set<XmlKey>> _cachedVirtualAttrKeys = _sCreateCacheMap(100);
  private final Map<XmlKey, Collection<XmlKey>> _creatableKeys = _sCreateCacheMap(100);
  private       List<ConvertPlugin> _convertPlugins = null;
  private       List<XmlCreatablePlugin> _creatablePlugins = null;
  private       Map<String, CategoryDefinition> _categoryDefinitionMap      = null; 
  private       Map<String, AttributeValueProviderDefinition> _attributeValueProviderDeclarationsMap = null; 
  private       ConcurrentHashMap<String, List<CategoryDefinition>> _sGroupNameToFakeCategoryMap =
    new ConcurrentHashMap<>();
  private       Object _sGroupNameToFakeCategoryLock = new Object();
  /* key: Global Contract Identifier, value:ContractDefinition*/
  private       Map<ContractIdentifier, ContractDefinition> _globalContractDefinitionCache = null;
  /**
   * Holds a QualifiedName or _UNSET_VALUE per element key. See _getIdAttributeName.
   */
  private final Map<XmlKey, Object> _elementKeyToIdAttributeQName = _sCreateCacheMap(100);
  private       Map<String, String>                  _prefixToNamespaceMap   = null;
  /**
   * Weak keys: an entry disappears once its XmlKey is no longer strongly referenced elsewhere, and
   * it is also cleared with the other caches.
   */
  private       Map<XmlKey, URL> _piLayoutUrls = new WeakHashMap<>();
  private       Map<XmlKey, URL> _creatorLayoutUrls = new WeakHashMap<>();
  private       String _dataPropertyName;
  private       String _commentPropertyName;
  private       String _textPropertyName;
  private       String _generalGroupName;
  private       String _otherGroupName;
  private       String _xmlLangName;
  private       String _cdataDescription;
  private       String _commentDescription;
  private       String _processingInstructionDescription;
  private       String _textNodeDescription;
  private       MetadataEvaluator _evaluator;
  private static final String _ANCESTOR_SATISFIED_CONTRACT_CACHE = "ancestorSatisfiedContractCache";
  private final HashMap _keyToWarnableAttrKeys = new HashMap<>();
  private static final Map<XmlKey, Class<? extends PropertyEditor>> _sAttributeValueProviders =
    new HashMap<>();
  /**
   * The four node kinds that can be created anywhere, independent of the grammar. The list cannot
   * be modified.
   */
  private static List<XmlKey> _sCreatableGlobalKeys =
    new UnmodifiableArrayList<>(new XmlKey[]{GlobalNodeTypeKey.CDATA_SECTION_KEY,
                                             GlobalNodeTypeKey.COMMENT_KEY,
                                             GlobalNodeTypeKey.PROCESSING_INSTRUCTION_KEY,
                                             GlobalNodeTypeKey.TEXT_KEY});
  private static List<XmlKey> _sCommentAndPiKeys =
    new UnmodifiableArrayList<>(new XmlKey[]{GlobalNodeTypeKey.COMMENT_KEY,
                                             GlobalNodeTypeKey.PROCESSING_INSTRUCTION_KEY});
  /**
   * Compared only by identity (==), never by equals.
   */
  private static final Object _UNSET_VALUE = new Object();
  /**
   * Static, so icons are shared by every resolver instance and are never cleared by _clearCache.
   */
  private static final Map<String, Icon> _sUrlIconMap = _sCreateCacheMap(100);
  private static final Pattern _WHITESPACE_PATTERN = Pattern.compile("[\\s]+");
  private static final int _FAV_PROP_MAX_LENGTH = 500;
  private static final String _DEFAULT_NODE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/element.png";
  private static final String _DEFAULT_TEXT_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/text.png";
  private static final String _DEFAULT_COMMENT_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/comment.png";
  private static final String _DEFAULT_NODE_LARGE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/element.png";
  private static final String _DEFAULT_TEXT_LARGE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/text.png";
  private static final String _DEFAULT_COMMENT_LARGE_ICON_LOCATION = "/oracle/bali/xml/metadata/icons/comment.png";
  private static final ReferenceFactory _IDREF_REFERENCE_FACTORY =
    DependencyUtils.createWholeValueReferenceFactory(IdReference.class);
  private static final ReferenceFactory _IDREFS_REFERENCE_FACTORY =
    DependencyUtils.createListReferenceFactory(IdReference.class);

  // sentinel key for "no value"
  private static final XmlKey _UNSET_XMLKEY = new XmlKey()
  {
    @Override
    public List getElementQNamePath()
    {
      throw new UnsupportedOperationException("trying to interact with sential xmlkey");
    }

    @Override
    public QualifiedName getAttributeQName()
    {
      throw new UnsupportedOperationException("trying to interact with sential xmlkey");
    }
  };

  // sentinel icon for "no value"
  private static final Icon _UNSET_ICON = new Icon()
  {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
    }

    @Override
    public int getIconWidth()
    {
      return 0;
    }

    @Override
    public int getIconHeight()
    {
      return 0;
    }
  };

  private static final Logger _LOGGER = Logger.getLogger(XmlMetadataResolver.class.getName());
  private static final String EXPRCHARS = "#{}";
}
