package oracle.bali.xml.model.view;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.XmlModelEvent;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A filtered view over the subtrees of several root nodes that caches
 * whether each node matches the filter.
 */
public abstract class AbstractMultipleRootFilteredView extends FilteredView
{
  /**
   * Called to determine the root nodes whose subtrees this view shows.
   * @param modelEvent the event, or null when the base model is attached
   * @param oldRoots must not be modified
   * @return the new set of root nodes; if it differs from the old one the cache is cleared
   */
  protected abstract Set updateRootNodes(XmlModelEvent modelEvent, Set oldRoots);

  @Override
  protected XmlModelEvent transformModelEventHook(XmlModelEvent modelChangeEvent)
  {
    if (modelChangeEvent.isDomTreeChanged())
    {
      Set oldRoots = _roots;
      _roots = updateRootNodes(modelChangeEvent, oldRoots);
      // Cached results depend on both the root set and the tree shape, so either change
      // invalidates every entry. Two null root sets count as equal and keep the cache.
      if (!_equal(oldRoots, _roots) || modelChangeEvent.isDomStructureChanged())
      {
        _clearCache();
      }
    }
    return super.transformModelEventHook(modelChangeEvent);
  }

 /**
  * Called only for nodes that were accepted under a root node and are
  * neither a root node nor the document node.
  */
  protected short acceptNodeInSubtree(Node modelNode)
  {
    return NodeFilter.FILTER_ACCEPT;
  }

  @Override
  protected final short acceptNode(Node  modelNode)
  {
    if ( DomUtils.isDocument( modelNode)) {
      return NodeFilter.FILTER_ACCEPT;
    }  else {
      // Until roots are set, everything except the document is rejected, which also hides its
      // children.
      if ( _roots == null) {
        return NodeFilter.FILTER_REJECT;
      } else {
        short initialRet = _acceptNodeUnderSubtree( modelNode);
        // Only accepted nodes that are not roots or the document reach the subclass hook. Skipped
        // nodes and roots keep their subtree result.
        if ( ( initialRet == NodeFilter.FILTER_ACCEPT) && !_isRootOrDocNode( modelNode)) {
          return acceptNodeInSubtree( modelNode);
        } else {
          return initialRet;
        }
      }
    }
  }

  /**
   * May be overridden in a derived class to accept a node that could be
   * a newly created root node.
   * @param node the node to check
   * @return true if the node should be accepted
   */
  protected boolean isPossibleNewleyCreatedRoot(Node node)
  {
    return false;
  }

  @Override
  protected void baseModelAttached()
  {
    super.baseModelAttached();
    // A null event marks the attach. The cache is cleared unconditionally because the base model
    // may be entirely new.
    _roots = updateRootNodes( null, _roots);
    _clearCache();
  }

  /**
   * roots must not be null. An empty set gives false.
   */
  static boolean __isDecendentOfRootNode(Set roots, Node node)
  {
    for (Iterator it = roots.iterator(); it.hasNext();)
    {
      Node root = (Node)it.next();
      if (DomUtils.isDescendant( node, root))
        return true;
    }
    return false;
  }


  private boolean _isRootOrDocNode(Node node)
  {
    return ((node.getNodeType() == Node.DOCUMENT_NODE) || ((_roots != null) && _roots.contains(node)));
  }


  private boolean _equal(Set s1, Set s2)
  {
    if (s1 == s2)
    {
      return true;
    }
    else if ((s1 == null) || (s2 == null))
    {
      return false;
    }
    else
    {
      return s1.equals(s2);
    }
  }

 /**
  * Determines whether the node is a root, an ancestor of a root or a
  * descendent of a root. Roots and their descendents are accepted,
  * ancestors of roots are skipped. The result is cached per node.
  */
  private short _acceptNodeUnderSubtree(Node node)
  {
    Short ret = (Short)_cache.get( node);
    // -1 marks an uncached node. No NodeFilter result is negative, so it cannot clash with a
    // stored value.
    short ret1 = ret != null ? ret.shortValue() : (short)-1;
    if ( ret1 == -1) {
      if ( _isRootOrDocNode( node))
        ret1 = _ACCEPT;
      else if(_isAncestorOfRootNode(node))
        ret1 = _SKIP;
      else if (__isDecendentOfRootNode( _roots, node)) {
        ret1 = _ACCEPT;
      }
      else if (isPossibleNewleyCreatedRoot( node)) 
      {
        ret1 = _ACCEPT;
      }
      else {
        ret1 = _SKIP;
      }
      // Possible new roots are cached too, so a later change in isPossibleNewleyCreatedRoot is
      // only seen after the cache is cleared.
      _cache.put( node, ret1);
    }
    return ret1;
  }

  /**
   * Requires non-null _roots. acceptNode guarantees this before any call reaches here.
   */
  private boolean _isAncestorOfRootNode(Node node)
  {
    for (Iterator it = _roots.iterator(); it.hasNext();)
    {
      Node root = (Node)it.next();
      if (DomUtils.isDescendant(root, node))
        return true;
    }
    return false;
  }

  private void _clearCache()
  {
    _cache.clear();
  }

  private Set _roots = null;
  private final Map  _cache =  new HashMap();
  private static final Short _ACCEPT =  NodeFilter.FILTER_ACCEPT;
  private static final Short _SKIP =  NodeFilter.FILTER_SKIP;
}
