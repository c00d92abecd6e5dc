package oracle.bali.xml.model;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataEvaluator;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.XmlMetadataMethods;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.model.attributeValues.AttributeValueProviderDefinition;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.model.category.CategoryDefinitionFactory;
import oracle.bali.xml.model.category.IllegalCategoryException;
import oracle.bali.xml.model.category.MutableCategoryDefinition;
import oracle.bali.xml.model.contract.ContractDefinition;
import oracle.bali.xml.model.contract.ContractDefinitionFactory;
import oracle.bali.xml.model.contract.ContractIdentifier;
import oracle.bali.xml.model.convert.ConvertPlugin;
import oracle.bali.xml.model.convert.ConvertPluginFactory;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreatablePlugin;
import oracle.bali.xml.model.creatable.XmlCreatablePluginFactory;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.share.ImmutableFilteredCollection;
import oracle.bali.xml.share.MultiCollection;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.validator.PerValidationState;
import oracle.bali.xml.validator.ValidationContext;
import oracle.javatools.util.CompositeIterator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlMetadataResolver {
  /**
   * Cache of creatable child keys, keyed by the parent key.
   * The cache is created with an initial size of 100.
   */
  private final Map<XmlKey, Collection<XmlKey>> _creatableKeys =_sCreateCacheMap(100);

  /**
   * Lookup uses double-checked locking. The unlocked read serves groups that were already created,
   * and the locked re-read stops two threads from creating categories for the same group.
   */
  protected List<CategoryDefinition> getFakeCategoryDefinitionForGroup(String group) {
    List<CategoryDefinition> result = _sGroupNameToFakeCategoryMap.get(group);
    if (result == null) {
      synchronized (_sGroupNameToFakeCategoryLock) {
        result = _sGroupNameToFakeCategoryMap.get(group);
        if (result == null) {
          CategoryDefinition newCategory = null;
          // Entries are added only here, under the lock, so the map size gives each new group a
          // distinct suffix: the first group gets ...category0, the next ...category1.
          String fakeCategoryId = "legacy-group-metadata-category" + _sGroupNameToFakeCategoryMap.size();
          try {
            MutableCategoryDefinition mutableDef = CategoryDefinitionFactory.createMutableCategoryDefinition(fakeCategoryId);
            mutableDef.setDisplayName(group);
            newCategory = mutableDef;
          }
          catch (IllegalCategoryException e) {
          }
          //note: this is insulated against nulls in newCategory with
          //Collections.singletonList
          result = Collections.singletonList(newCategory);
          // If creation failed, a list holding null is still cached, so later calls for this group
          // return it without retrying.
          _sGroupNameToFakeCategoryMap.put(group, result);
        }
      }
    }
    return result;
  }

  /**
   * Returns the list of CategoryDefinitions that have the given category
   * identifiers. If more than one CategoryDefinition is returned, then
   * the order will correspond to the order of the passed identifiers, and the
   * elements will be parent/child relationships.
   * @param categoryId path of category identifiers starting with a top-level
   * category, null and empty list return an empty collection
   * @return List of CategoryDefinitions, or empty list if the top-level
   * category is not found. The list stops at the first identifier not found.
   */
  protected List<CategoryDefinition> getCategoryDefinitionImpl(List<String> categoryId) {
    if (categoryId == null || categoryId.isEmpty()) {
      return Collections.emptyList();
    }
    else {
      Iterator<String> idIter = categoryId.iterator();
      // The first identifier selects a top-level category, and each following one selects a
      // subcategory of the previous. For ["a","b","c"], where "b" has no "c", the result is [a,
      // b].
      CategoryDefinition current = _getTopLevelCategoryDefinitions().get(idIter.next());
      List<CategoryDefinition> result = null;
      if (current != null) {
        result = new ArrayList<CategoryDefinition>(categoryId.size());
        result.add(current);

        while (idIter.hasNext()) {
          current = current.getSubCategoryDefinition(idIter.next());
          if (current == null) {
            break;
          }
          result.add(current);
        }
      }
      else {
        result = Collections.<CategoryDefinition>emptyList();
      }

      return result;
    }
  }


  //** CATEGORY CODE **
  /**
   * Return all top-level category definitions for this
   * metadata evaluator. Categories can be nested, but all nested
   * CategoryDefinitions can be walked from the top-level
   * CategoryDefinition objects.
   * @return A non-null map of top-level CategoryDefinition objects, keyed
   * by their identifier.  Will be empty if no categories exist.
   */
  private synchronized Map<String, CategoryDefinition> _getTopLevelCategoryDefinitions() {
    // The map is built lazily once and replaced whole. After a clear, the next call rebuilds it
    // from the evaluator. Missing metadata gives an empty map, and for duplicate identifiers the
    // later definition wins.
    if (_categoryDefinitionMap == null) {
      Map<String, CategoryDefinition> newMap = new ConcurrentHashMap<String, CategoryDefinition>();
      List<StructuredMetadataBean> catDefBeans =
        XmlMetadataMethods.getCategoryDefinitions(_evaluator);
      if (catDefBeans != null) {
        List<CategoryDefinition> catDefObjs =
          CategoryDefinitionFactory.createCategoryDefinitions(catDefBeans);
        for (CategoryDefinition aDef : catDefObjs) {
          newMap.put(aDef.getIdentifier(), aDef);
        }
      }
      _categoryDefinitionMap = newMap;
    }
    return _categoryDefinitionMap;
  }

  /**
   * Clear all cached top level category definitions. This will cause a future
   * call to _getTopLevelCategoryDefinitions to query the metadata for all
   * category definitions.
   */
  private synchronized void _clearTopLevelCategoryDefinitions() {
    _categoryDefinitionMap = null;
  }

  private synchronized void _clearAttributeValueProviderDeclarationsMap() {
    _attributeValueProviderDeclarationsMap = null;
  }

  /**
   * Built and reset the same way as the category map: lazily, as a whole, and rebuilt after a
   * clear.
   */
  private synchronized Map<ContractIdentifier, ContractDefinition> _getGlobalContractDefinitions() {
    if (_globalContractDefinitionCache == null) {
      Map<ContractIdentifier, ContractDefinition> newMap = new ConcurrentHashMap<ContractIdentifier, ContractDefinition>();
      List<StructuredMetadataBean> contractDefinitionsMetadataList =
        XmlMetadataMethods.getContractDefinitions(_evaluator);
      if (contractDefinitionsMetadataList != null) {
        List<ContractDefinition> contractDefinitions =
          ContractDefinitionFactory.createContractDefinitions(contractDefinitionsMetadataList);
        for (ContractDefinition contractDefinition : contractDefinitions) {
          newMap.put(contractDefinition.getIdentifier(), contractDefinition);
        }
      }
      _globalContractDefinitionCache = newMap;
    }
    return _globalContractDefinitionCache;
  }

  private synchronized void _clearGlobalContractCache() {
    _globalContractDefinitionCache = null;
  }

  /**
   * Falls back to an empty list when there is no convert plugin metadata. Otherwise the factory's
   * list is cached as returned.
   */
  private synchronized List<ConvertPlugin> _getConvertPlugins() {
    if (_convertPlugins == null) {
      List<ConvertPlugin> newList = new ArrayList<ConvertPlugin>();
      List<StructuredMetadataBean> convertPluginsMetadataList =
        XmlMetadataMethods.getConvertPlugins(_evaluator);
      if (convertPluginsMetadataList != null) {
        newList = ConvertPluginFactory.
          createConvertPlugins(getContext(), convertPluginsMetadataList);
      }
      _convertPlugins = newList;
    }
    return _convertPlugins;
  }

  private synchronized void _clearConvertPlugins() {
    _convertPlugins = null;
  }

  /**
   * Falls back to an empty list when there is no creatable plugin metadata. Otherwise the
   * factory's list is cached as returned.
   */
  private synchronized List<XmlCreatablePlugin> _getCreatablePlugins() {
    if (_creatablePlugins == null) {
      List<XmlCreatablePlugin> newList = new ArrayList<XmlCreatablePlugin>();
      List<StructuredMetadataBean> creatablePluginsMetadataList =
        XmlMetadataMethods.getCreatablePlugins(_evaluator);
      if (creatablePluginsMetadataList != null) {
        newList = XmlCreatablePluginFactory.
          createCreatablePlugins(getContext(), creatablePluginsMetadataList);
      }
      _creatablePlugins = newList;
    }
    return _creatablePlugins;
  }

  private synchronized void _clearCreatablePlugins() {
    _creatablePlugins = null;
  }

  /**
   * Get a contract definition based on the contract's identifier.
   * @param identifier The identifier matching the definition to return.
   * @return the requested definition, or null if not found.
   */
  protected ContractDefinition getContractDefinitionImpl(ContractIdentifier identifier) {
    return _getGlobalContractDefinitions().get(identifier);
  }

  /**
   * Order is kept and duplicates are dropped. Invalid names are logged at FINE and skipped, and
   * null or empty input gives an immutable empty set.
   */
  private Set<ContractIdentifier> _getContractIdentifiers(XmlKey key,
                                                          List<String> contractNames) {
    Set<ContractIdentifier> contractSet;
    if (contractNames != null && contractNames.size() > 0) {
      contractSet = new LinkedHashSet<ContractIdentifier>(contractNames.size());
      for (String name : contractNames) {
        if (ContractIdentifier.isValidIdentifier(name)) {
          contractSet.add(ContractIdentifier.getContractIdentifier(name));
        }
        else {
          _LOGGER.log(Level.FINE,
                      "XmlMetadataResolver: Ignored illegal contract identifier: " + name +
                      " Key: " + key);
        }
      }
    }
    else {
      contractSet = Collections.emptySet();
    }
    return contractSet;
  }

  private void _checkRequiredAndProhibitedContracts(ValidationContext validationContext,
                                                    PerValidationState validationState,
                                                    Element element,
                                                    XmlKey elementKey) {
    Set<ContractIdentifier> requiredContracts = getRequiredAncestorContracts(element, elementKey);
    Set<ContractIdentifier> prohibitedContracts =
      getProhibitedAncestorContracts(element, elementKey);
    if (requiredContracts.isEmpty() && prohibitedContracts.isEmpty()) {
      // We are done - no contracts to check
      return;
    }
    //
    // Find all contracts already satisfied by ancestors of the element
    //
    Node parent = element.getParentNode();
    // Only the parent's scope is used, so contracts satisfied by the element itself never count
    // against or for it.
    Set <ContractIdentifier> elementContracts = getContractsSatisfiedByNodeAndAncestors(validationState,
                                                                                       parent);

    // Conflict between prohibited contracts and ability to satisfy contract
    for (ContractIdentifier prohibitedContract : prohibitedContracts) {
      if (elementContracts.contains(prohibitedContract)) {
        // We have a prohibited contract; find the outermost ancestor satisfying it
        Node ancestor = parent;
        boolean found = false;
        // Climbs while the next parent's scope still holds the contract. The loop stops on the
        // outermost consecutive ancestor that brings it in. For root > A(X) > B > element, it
        // starts at B, moves to A, and then stops because root does not have X, so A is reported.
        // A null parent yields an empty set, so the loop always ends.
        while (!found) {
          Node nextParent = ancestor.getParentNode();
          Set<ContractIdentifier> ancestorContracts =
            getContractsSatisfiedByNodeAndAncestors(validationState, nextParent);
          if (ancestorContracts.contains(prohibitedContract)) {
            // This ancestor also satisfied the prohibited contract
            // continue searching the ancestors
            ancestor = nextParent;
          }
          else {
            found = true;
          }
        }
        String format = getContext().getTranslatedString("RESOLVER.PROHIBITED_ANCESTOR_MESSAGE");
        String msg = FastMessageFormat.formatMessage(format, element.getTagName(), ancestor.getNodeName());
        validationContext.
          reportError(validationState,
                      21, msg, element, null, null);
      }
    }
    // Conflict between required contract and ability to satisfy contract
    for (ContractIdentifier requiredContract : requiredContracts) {
      if (!elementContracts.contains(requiredContract)) {
        // We have a problem
        ContractDefinition definition = _getGlobalContractDefinitions().get(requiredContract);
        // Get the error message from the contract definition or use the default
        String format = getContext().getTranslatedString("RESOLVER.ELEMENT_NOT_EXPECTED");
        String detail = null;
        // A per-contract violation message takes precedence over the generic missing-ancestor
        // text.
        if (definition != null && definition.getRequiredAncestorViolationMessage() != null){
          detail = definition.getRequiredAncestorViolationMessage();
        }
        else {
          detail = getContext().getTranslatedString("RESOLVER.MISSING_REQUIRED_ANCESTOR");
        }
        String msg = FastMessageFormat.formatMessage(format, element.getTagName(), detail);
        validationContext.
          reportError(validationState,
                      21, msg, element, null, null);
      }
    }
  }

  /**
   * Returns all contracts satisfied by a given XML node and its ancestors.
   * Results are cached in the per validation state.
   * @param validationState state holding the cache of computed answers
   * @param node Node to decide satisfied contracts for
   * @return Set of all satisfied contracts (may be empty).
   */
  protected Set<ContractIdentifier> getContractsSatisfiedByNodeAndAncestors(PerValidationState
                                                                            validationState,
                                                                            Node node) {
    // The cache lives in the per-validation state, so it is discarded with that state and never
    // reused across validations.
    Map<Node, Set<ContractIdentifier>> cache =
      (Map<Node, Set<ContractIdentifier>>)validationState.getPerValidationProperty("ancestorSatisfiedContractCache");
    if (cache == null) {
      // Special identity map for keeping track of already computed answers
      cache = new IdentityHashMap<Node,Set<ContractIdentifier>>(137);
      validationState.setPerValidationProperty("ancestorSatisfiedContractCache",
                                               cache);
    }
    return getContractsSatisfiedByNodeAndAncestors(node, cache);
  }

  /**
   * Builds the set by recursing up to the root, so the depth of recursion equals the node's depth.
   * A null node yields an empty set. Inherited contracts come before local ones: a parent with {X}
   * and a node with {Y} gives {X, Y}. When one side is empty, the other side's set is returned as
   * is, so sets are shared between nodes and must not be modified. A null cache disables
   * memoization.
   */
  protected Set<ContractIdentifier> getContractsSatisfiedByNodeAndAncestors(Node node,
                                                                            Map<Node,Set<ContractIdentifier>> cache) {
    if (node == null) {
      return Collections.emptySet();
    }

    Set<ContractIdentifier> contractsInScope = null;
    if (cache != null) {
      contractsInScope = cache.get(node);
    }
    if (contractsInScope == null) {
      Set<ContractIdentifier> locallySatisfied = getSatisfiedContracts(node);
      Set<ContractIdentifier> inherited =
        getContractsSatisfiedByNodeAndAncestors(node.getParentNode(), cache);
      if (locallySatisfied.isEmpty()) {
        contractsInScope = inherited;
      }
      else if (inherited.isEmpty()) {
        contractsInScope = locallySatisfied;
      }
      else {
        contractsInScope = new LinkedHashSet<ContractIdentifier>(inherited.size() + locallySatisfied.size());
        contractsInScope.addAll(inherited);
        contractsInScope.addAll(locallySatisfied);
      }
      if (cache != null) {
        cache.put(node, contractsInScope);
      }
    }
    return contractsInScope;

  }

  /**
   * With neither a position nor a parent key, the keys creatable at the root of every known
   * grammar are gathered. Key-based creatables come first, then plugin creatables. The plugin
   * creatables are de-duplicated through a HashSet, so their order is unspecified.
   */
  protected Iterator<XmlCreatable> getXmlCreatablesImpl(final XmlCreationContext context) {
    DomPosition position = context.getDomPosition();
    XmlKey parentKey = _getParentKey(context);
    Collection<XmlKey> keys = null;
    if (position == null && parentKey == null) {
      // We have no real context, collect the keys creatable at the
      // root of every grammar.
      keys = new ArrayList<XmlKey>();
      GrammarResolver resolver = getContext().getGrammarResolver();
      for (Iterator gIter = resolver.getGrammars().iterator(); gIter.hasNext(); ) {
        Grammar g = (Grammar)gIter.next();
        XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(g.getTargetNamespace());
        keys.addAll(getCreateableChildrenXmlKeys(null, nsKey));
      }
    }
    else {
      keys = getCreateableChildrenXmlKeys(position, parentKey);
    }
    // Create the base set of creatables
    Collection<Iterator<? extends XmlCreatable>> itrCollection =
      new ArrayList <Iterator<? extends XmlCreatable>> ();
    itrCollection.add(XmlMetadataUtils.getCreatablesFromKeys(keys.iterator()));
    // Add in plugin Creatables
    Set<XmlCreatable> creatables = new HashSet<XmlCreatable>();
    for (XmlCreatablePlugin plugin : _getCreatablePlugins()) {
      List<XmlCreatable> pluginCreatables = plugin.getCreatables(context);
      if (pluginCreatables != null && !pluginCreatables.isEmpty()) {
        creatables.addAll(pluginCreatables);
      }
    }
    // filter by position
    if (!creatables.isEmpty()) {
      Collection<XmlCreatable> coll =
        new ImmutableFilteredCollection<XmlCreatable>(creatables,
                                                      new ImmutableFilteredCollection.Filter<XmlCreatable>() {
        public boolean accept(XmlCreatable o) {
          // With no position, every plugin creatable is accepted.
          if (position == null) {
            return true;
          }
          return o.isValidPosition(context, position);
        }
      });
      itrCollection.add(coll.iterator());
    }
    return new CompositeIterator(itrCollection);
  }

  protected Iterator<XmlCreatable> getPreferredXmlCreatablesImpl(final XmlCreationContext context) {
    DomPosition position = context.getDomPosition();
    XmlKey parentKey = _getParentKey(context);
    // Get name XmlKeys first
    List<XmlKey> preferredCreatableKeys = getCreatablePreferredXmlKeys(position, parentKey);
    // Create list of Creatables from the set of Keys
    Collection<Iterator<? extends XmlCreatable>> itrCollection =
      new ArrayList <Iterator<? extends XmlCreatable>> ();
    itrCollection.add(XmlMetadataUtils.getCreatablesFromKeys(preferredCreatableKeys.iterator()));
    // Add in plugin Creatables
    Set<XmlCreatable> creatables = new HashSet<XmlCreatable>();
    for (XmlCreatablePlugin plugin : _getCreatablePlugins()) {
      List<XmlCreatable> pluginCreatables = plugin.getPreferredCreatables(context);
      if (pluginCreatables != null && !pluginCreatables.isEmpty()) {
        creatables.addAll(pluginCreatables);
      }
    }
    // filter by position
    if (!creatables.isEmpty()) {
      Collection<XmlCreatable> coll =
          new ImmutableFilteredCollection<XmlCreatable>(creatables,
                                                        new ImmutableFilteredCollection.Filter<XmlCreatable>() {
          public boolean accept(XmlCreatable o) {
            return o.isValidPosition(context, position);
          }
        });
        itrCollection.add(coll.iterator());
    }
    return new CompositeIterator(itrCollection);
  }

  /**
   * Each preferred key is tested on its own, so the preferred order is kept and one invalid key
   * does not exclude the rest. With no preferred keys an immutable empty list is returned.
   */
  protected List getCreatablePreferredXmlKeysImpl(DomPosition position,
                                                  XmlKey parentKey) {
    // Get name XmlKeys that could go under parentKey first
    List preferredChildren = getPreferredChildrenXmlKeys(parentKey);

    int preferredCount = preferredChildren.size();
    if (preferredCount > 0) {
      Iterator preferredKeys = preferredChildren.iterator();
      // We need to test each name one at a time to get "preferred" elements in the right order.
      ArrayList creatableKeys = new ArrayList(preferredCount);
      while (preferredKeys.hasNext()) {
        XmlKey preferredChildKey = (XmlKey)preferredKeys.next();
        List preferredChildKeyList = Collections.singletonList(preferredChildKey);
        if (isValidInsertion(position, preferredChildKeyList)) {
          creatableKeys.add(preferredChildKey);
        }
      }
      return creatableKeys;
    }
    return Collections.EMPTY_LIST;
  }

  protected Collection<XmlKey> getCreateableChildrenXmlKeysImpl(final DomPosition position,
                                                                XmlKey parentKey) {
    Collection<XmlKey> list = _getCreatableChildrenXmlKeys(parentKey);
    // With no position, the shared cached collection is returned unfiltered. Otherwise a filtered
    // view over it is returned, testing each key alone.
    if (position == null) {
      // Get all children that could go under parentKey
      return list;
    }
    return new ImmutableFilteredCollection<XmlKey>(list,
        new ImmutableFilteredCollection.Filter<XmlKey>() {
        public boolean accept(XmlKey o) {
          return isValidInsertion(position, Collections.singletonList(o));
        }
      });
  }

  /**
   * This is an implementation detail of getCreateableChildrenXmlKeysImpl(DomPosition position,XmlKey parentKey).
   * This returns all XmlKeys that could end up under the given parentKey.
   * The order of values is not specified and should not be counted on.
   * This collection is cached and shared.  Do NOT mutate the return value of this method!!!!!!
   */
  private Collection<XmlKey> _getCreatableChildrenXmlKeys(XmlKey parentKey) {
    Collection<XmlKey> creatableKeys = _creatableKeys.get(parentKey);
    if (creatableKeys == null) {
      // A key of node type 0 is handled as a namespace-level key. Its creatable children are the
      // top-level non-abstract elements of that namespace.
      if (parentKey.getNodeType() == 0) {
        String ns = parentKey.getNamespace();
        creatableKeys = _getTopLevelNonAbstractElementKeys(ns);
      }
      else {
        GrammarComponent component = getGrammarComponent(parentKey);
        if (component instanceof ElementDef) {
          ElementDef grammarElement = (ElementDef)component;
          List wildcards = TypeUtils.getElementWildcards(grammarElement);
          List<Grammar> grammars
            = TypeUtils.getAllowableGrammars(getContext().getGrammarProvider(),
                                             wildcards);
          Map<String, Collection<XmlKey>> wildcardNsToKeys;
          if (grammars.isEmpty()) {
            wildcardNsToKeys = Collections.emptyMap();
          }
          else {
            wildcardNsToKeys = new LinkedHashMap<String, Collection<XmlKey>>();
            for (Grammar g : grammars) {
              String namespace = g.getTargetNamespace();
              if (includeItemsInCreatableKeysDueToWildcard(parentKey, namespace)) {
                XmlKey namespaceKey = ImmutableXmlKey.createNamespaceKey(namespace);
                Collection<XmlKey> keysForNamespace =
                  getCreateableChildrenXmlKeys(null, namespaceKey);
                // Namespaces that contribute no keys get no slot in the combined collection.
                if (!keysForNamespace.isEmpty()) {
                  wildcardNsToKeys.put(namespace, keysForNamespace);
                }
              }
            }
          }
          Collection<XmlKey> keysDirectlyUnderED = _getCreatableKeys(parentKey,
                                                                     grammarElement.getElementDefs());
          // A direct child that is also reachable through a wildcard namespace is removed here, so
          // the combined collection lists it once. This removes items from the collection returned
          // by _getCreatableKeys, so that collection must support Iterator.remove.
          if (!wildcardNsToKeys.isEmpty() && !keysDirectlyUnderED.isEmpty()) {
            // Drop direct keys already provided through a wildcard namespace
            Iterator directItor = keysDirectlyUnderED.iterator();
            while (directItor.hasNext()) {
              XmlKey directKey = (XmlKey)directItor.next();
              Collection wildcardListForNS =
                wildcardNsToKeys.get(directKey.getElementQName().getNamespace());
              if (wildcardListForNS != null && wildcardListForNS.contains(directKey)) {
                directItor.remove();
              }
            }
          }
          Collection<XmlKey> globalKeys;
          switch (grammarElement.getType().getVariety()) {
            // These varieties only get comment and processing instruction keys
            case 3:
            case 6:
              globalKeys = _sCommentAndPiKeys;
              break;
            default:
              globalKeys = _sCreatableGlobalKeys;
          }
          // Slots are one per wildcard namespace, one for the direct keys if any remain, and one
          // for the global keys, which always come last. With two wildcard namespaces and some
          // direct keys this is 4 slots, in the order wc1, wc2, direct, global.
          int numCollections = 1 + (keysDirectlyUnderED.isEmpty()?0:1)
            + wildcardNsToKeys.size();
          Collection<XmlKey>[] cols = new Collection[numCollections];
          int i = 0;
          if (!wildcardNsToKeys.isEmpty()) {
            for (Collection<XmlKey> wcCollection : wildcardNsToKeys.values()) {
              cols[i] = wcCollection;
              i++;
            }
          }
          if (!keysDirectlyUnderED.isEmpty()) {
            cols[i] = keysDirectlyUnderED;
            i++;
          }
          // At this point every slot but the last is filled, so the global keys go into the final
          // slot.
          assert i == numCollections - 1;
          cols[i] = globalKeys;
          creatableKeys = new MultiCollection(cols);
        }
        else {
          // Components that are not element definitions, including a missing component, only get
          // the global keys.
          creatableKeys = _sCreatableGlobalKeys;
        }
      }
      // The cached value may be one of the static shared collections or a MultiCollection over
      // other cached collections. Neither the cache nor any caller may mutate it.
      _creatableKeys.put(parentKey, creatableKeys);
    }
    return creatableKeys;
  }

  private static final Logger _LOGGER =
    Logger.getLogger(XmlMetadataResolver.class.getName());
  private MetadataEvaluator _evaluator;
  //Fake category definitions for legacy groups
  //key=legacy group name, value = singleton list holding a category
  //whose display name is the group name
  private ConcurrentHashMap<String, List<CategoryDefinition>> _sGroupNameToFakeCategoryMap =
    new ConcurrentHashMap<String, List<CategoryDefinition>>();
  /**
   * Guards creation of fake categories. Reads of the map may happen without it.
   */
  private Object _sGroupNameToFakeCategoryLock = new Object();
  //key: the id of the top-level category, value = CategoryDefinition object
  private Map<String, CategoryDefinition> _categoryDefinitionMap;
  private Map<String, AttributeValueProviderDefinition> _attributeValueProviderDeclarationsMap;
  /**
   * Shared, unmodifiable child keys for the element varieties that only allow comments and
   * processing instructions.
   */
  private static List<XmlKey> _sCommentAndPiKeys =
      new UnmodifiableArrayList<XmlKey>(new XmlKey[] {GlobalNodeTypeKey.COMMENT_KEY,
                                                      GlobalNodeTypeKey.PROCESSING_INSTRUCTION_KEY});
  /**
   * A null value in this field or the next two means "not loaded yet". The matching clear method
   * resets it.
   */
  private Map<ContractIdentifier, ContractDefinition> _globalContractDefinitionCache;
  private List<ConvertPlugin> _convertPlugins = null;
  private List<XmlCreatablePlugin> _creatablePlugins = null;
}
