package oracle.bali.xml.model.id;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An IdGenerationContext captures both the contextual aspects of an
 * id generation task and its internal state.  It is the value passed into
 * the {@link IdGenerationTask#run} method to invoke the id generation logic,
 * and it is also passed back to the implementation of that logic to allow
 * it to interact with the model and with itself.
 */
public final class IdGenerationContext
{
  /**
   * Creates a new IdGenerationContext.  This value captures the model in which
   * id generation should take place, as well as the change details that describe
   * the transition from the old state to the new state.  This latter piece of
   * information is used to identify nodes subject to id replacement policies.
   *
   * @param model the xml model in which id generation should take place
   * @param details the details of transition from the old model state to the new state
   */
  public IdGenerationContext(XmlModel model, NodeChangeDetails details)
  {
    // Both arguments are required; a context with no change information must pass
    // NodeChangeDetails.NO_DETAILS_AVAILABLE instead of null.
    if (model == null || details == null)
    {
      throw new IllegalArgumentException("Null argument passed to constructor");
    }

    _model = model;
    _details = details;
  }

  /**
   * Returns the xml model in which id generation should take place.
   *
   * @return the model
   */
  public XmlModel getModel()
  {
    return _model;
  }

  /**
   * Returns the node change details that describe what has changed in the model
   * tree prior to this id generation task running.
   *
   * @return the node change details
   */
  public NodeChangeDetails getNodeChangeDetails()
  {
    return _details;
  }

  /**
   * Given this context's change details that characterize a set of structural modifications
   * to the xml model tree, returns a set of the new elements in that tree:  all the elements
   * nested within the added nodes, skipping added elements that are equal to a removed node
   * (the result of a move operation).
   * <p>
   * The result of this method is computed the first time this method is invoked.  Thereafter
   * the cached result is returned.
   *
   * @return new elements in the modified model tree
   * @see NodeChangeDetails#getAddedNodes
   * @see NodeChangeDetails#getRemovedNodes
   */
  public Set<Element> getElementsInNewSubtrees()
  {
    // The first call fixes the result; changes made to the model afterwards, including ids set by
    // this task, are not reflected in later calls.
    if (_elementsInNewSubtrees == null)
    {
      _elementsInNewSubtrees = _getElementsInNewSubtrees();
    }

    return _elementsInNewSubtrees;
  }

  /**
   * Records a given scope as "known" in this context.  Certain id generation
   * tasks will require the identification of id values used in a given scope, but this
   * may only be done once per scope.  This method facilitates the identification of
   * scopes that have already been processed.  The results match the semantics of the
   * Set.add method -- if the scope is not currently known true is returned; otherwise
   * false is returned.  That way the return value can be used as a test for whether
   * or not to identify used id values in the corresponding scope.
   *
   * @param scope a scope instance
   * @return true if the scope was previously unknown
   */
  public boolean recordKnownScope(Scope scope)
  {
    // The set relies on Scope.equals and hashCode, so two Scope instances with equal node and
    // identifier count as the same known scope.
    return _knownScopeSet.add(scope);
  }

  /**
   * Records a given id value as used within a given scope in this context.  This
   * method must be called in concert with the use of this context to generate
   * unique id values.  This ensures that the context can track which unique
   * ids have already been allocated in a given scope.
   * 
   * @param scope a scope instance
   * @param usedId an id value used in the given scope
   */
  public void recordUsedId(Scope scope, String usedId)
  {
    if (scope == null)
    {
      throw new IllegalArgumentException("Required scope argument was null");
    }
    if (usedId == null)
    {
      throw new IllegalArgumentException("Required usedId argument was null");
    }
    _getOrCreateIdSet(scope).add(usedId);
  }

  /**
   * Records a given set of used id values as used within a given scope in this
   * context.  This method is useful to help this context learn of pre-existing
   * used ids in a given scope.
   *
   * @param scope a scope instance
   * @param usedIds a set of ids used in the given scope
   */
  public void recordUsedIds(Scope scope, Set<String> usedIds)
  {
    if (scope == null)
    {
      throw new IllegalArgumentException("Required scope argument was null");
    }
    if (usedIds == null)
    {
      throw new IllegalArgumentException("Required usedIds argument was null");
    }
    _getOrCreateIdSet(scope).addAll(usedIds);
  }

  /**
   * Returns whether a given candidate id string has been used in a given scope
   * in this context.
   *
   * @param scope a scope instance
   * @param idToTest a candidate id string
   * @return true if the given candidate id string has been used within the given scope
   */
  public boolean isUsedInScope(Scope scope, String idToTest)
  {
    if (scope == null)
    {
      throw new IllegalArgumentException("Required scope argument was null");
    }
    if (idToTest == null)
    {
      throw new IllegalArgumentException("Required idToTest argument was null");
    }
    return _getOrCreateIdSet(scope).contains(idToTest);
  }

  /**
   * Returns the property value associated with a given key.
   *
   * @param key a lookup key
   * @return the value to which the given key is mapped, or null
   */
  public Object getProperty(Object key)
  {
    // Keys are compared with equals, so any two equal keys share one slot; Scope uses a private
    // string key here for its document scope cache.
    return _contextPropertyMap.get(key);
  }

  /**
   * Associates a given value with a given key.
   *
   * @param key a lookup key
   * @param value the value to be associated with the given key
   */
  public void putProperty(Object key, Object value)
  {
    _contextPropertyMap.put(key, value);
  }

  /**
   * Even a read through isUsedInScope creates and stores an empty set for an unseen scope, so the
   * map grows with every scope queried.
   */
  private Set<String> _getOrCreateIdSet(Scope scope)
  {
    Set<String> idSet = _idSetMap.get(scope);

    if (idSet == null)
    {
      idSet = new HashSet<String>();
      _idSetMap.put(scope, idSet);
    }

    return idSet;
  }

  /**
   * Computes the set of new elements in the model tree from this context's change
   * details:  all the elements nested within the added nodes, skipping added elements
   * that are equal to a removed node (the result of a move operation).
   * This method is called once, the first time getElementsInNewSubtrees is called.  That
   * result is cached and reused in subsequent calls.
   *
   * @return new elements in the modified model tree
   * @see NodeChangeDetails#getAddedNodes
   * @see NodeChangeDetails#getRemovedNodes
   */
  private Set<Element> _getElementsInNewSubtrees()
  {
    // An empty immutable set is returned when there are no details or no added nodes; callers must
    // not add to the result.
    Set<Element> newElements = Collections.emptySet();
    NodeChangeDetails details = getNodeChangeDetails();

    // NO_DETAILS_AVAILABLE is compared by identity, so only that exact instance means nothing is
    // known and yields no new elements.
    if (details != NodeChangeDetails.NO_DETAILS_AVAILABLE)
    {
      Set<Node> addedNodes = details.getAddedNodes();
      Set<Node> removedNodes = details.getRemovedNodes();
      if (!addedNodes.isEmpty())
      {
        // Insertion order keeps elements in the order the added nodes are iterated, so ids are
        // generated in that order; duplicates from overlapping subtrees are stored once.
        newElements = new LinkedHashSet<Element>(addedNodes.size());
        for (Node added : addedNodes)
        {
          if (DomUtils.isElement(added))
          {
            // is this addedElement the result of a move operation, in which
            // case it a clone of a removed element?
            boolean isCloneOfRemovedElement = false;
            // Each added element is compared against every removed node with deep equality, so the
            // cost grows with added times removed; an identical copy re-added elsewhere counts as
            // a move and keeps its ids.
            for (Node removed : removedNodes)
            {
              if (removed.isEqualNode(added))
              {
                isCloneOfRemovedElement = true;
                break;
              }
            }

            if (!isCloneOfRemovedElement)
            {
              // find the complete set of new nodes contained in this
              // added node
              Set<Node> nodesInNewSubtree =
                DomUtils.getNodesInSubtree(getModel().getTreeTraversal(), added);
              for (Node nodeInNewSubtree : nodesInNewSubtree)
              {
                if (DomUtils.isElement(nodeInNewSubtree))
                {
                  newElements.add((Element)nodeInNewSubtree);
                }
              }
            }
          }
        }
      }
    }

    return newElements;
  }

  // the model being processed
  private final XmlModel _model;
  // the details of changes in the model tree
  private final NodeChangeDetails _details;
  // ids used within various scopes
  private final Map<Scope, Set<String>> _idSetMap = new HashMap<Scope, Set<String>>();
  // scopes known to this context
  private final Set<Scope> _knownScopeSet = new LinkedHashSet<Scope>();
  // free-form property storage
  private final Map<Object, Object> _contextPropertyMap = new HashMap<Object, Object>();
  // the elements in the new subtrees; lazy initialized; see getElementsInNewSubtrees
  private Set<Element> _elementsInNewSubtrees = null;
}
