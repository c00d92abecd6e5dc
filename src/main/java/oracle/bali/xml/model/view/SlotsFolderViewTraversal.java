package oracle.bali.xml.model.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.bali.share.collection.OptimisticHashMap;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.FilteredTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.view.standalone.ProxyingElement;
import oracle.bali.xml.dom.view.standalone.ProxyingNode;
import oracle.bali.xml.dom.view.standalone.StandaloneElement;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.resolver.GrammarResolverListener;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  *  We are building a view that re-organizes the named child slots of parent
  * elements under a slots folder:
  * <p>
  * <pre>
  * <parent>
  *     <!-- any non slot children -->
  *     <slots>
  *         <named-child-slot1 ... />
  *         <named-child-slot2 ... />
  *     </slots>
  * </parent>
  * </pre>
  * 
  * This class provides traversal over a view tree containing such folders.
  */
class SlotsFolderViewTraversal
  extends TreeTraversal
  implements GrammarResolverListener
  {

  /** Namespace to be used for the children folder we add for ordinary elements. */
  private static final String _BOGUS_NAMESPACE = "http://xmlns.oracle.com/bogus";

  /** Local name to be used for the children folder we add for ordinary elements. */
  private static final String _CHILD_SLOTS_LOCAL_NAME = "slots";

  /**
   * Caches start empty; the slots folders and named child proxies are built lazily on first
   * traversal and kept until updateCache drops them.
   */
  public SlotsFolderViewTraversal(
    AbstractSlotsFolderView view)
    {
    _view = view;
    }

  /**
   * Returns an XmlKey representing the child slots folder elements we add to elements. 
   */
  public XmlKey getSlotsFolderKey()
    {
    return _CHILD_SLOTS_KEY;
    }

  
  public final boolean isSlotsFolderNode(Node n)
    {
    // A null node counts as a slots folder, so callers that pass a missing parent take the folder
    // branch rather than the ordinary-element branch.
    if (n == null)
      return true;
    // Identity comparison works because every folder is created by this class with the same
    // constant string as its namespace; an element that merely has an equal namespace string from
    // another source may not match.
    return _BOGUS_NAMESPACE == n.getNamespaceURI();
    }

  public final boolean isSlotsFolderKey(Object key)
    {
    return _CHILD_SLOTS_KEY.equals(key);
    }
  
  /**
   * Given a named child slot proxy node, checks if it is in fact 
   * a named child proxy -- i.e. it's parent is a fake children node.
   */
  public final boolean isNamedChildSlotProxy(Node n)
    {
    // A named child proxy is recognised only by its position, i.e. its parent is a slots folder.
    Node parent = n.getParentNode();
    return parent!=null && isSlotsFolderNode(parent);
    }
  
  /**
   * Given a named child slot proxy node, checks if it is in fact 
   * a <em>fake</em> named child proxy -- i.e. it's parent is a fake children node, 
   * but the node itself is not a proxy of a node from the underlying DOM.
   */
  public final boolean isFakeNamedChildSlotProxy(Node n)
    {
    if (isNamedChildSlotProxy(n))
      return !(n instanceof ProxyingNode);
    return false;
    }
  
  
  
  public Node getParentNode(Node node)
    {
    // A model slot node is replaced by its proxy, so parent lookup continues from the proxy's
    // position in the view.
    Object proxyingNode = _namedChildProxies.get(node);
    if (proxyingNode!=null)
      node = (Node)proxyingNode;

    Node parent = node.getParentNode();
    if (parent == null)
      return null;

    // Slot nodes live under the folder in this view, so a model slot parent is replaced by its
    // proxy. Building the grandparent's folder first ensures that proxy is cached before the
    // lookup.
    if (_view.isSlot(parent))
      {
      // parent is a named child slot node; make sure its proxy exists and return it
      getChildSlotsNode(parent.getParentNode());
      return (Node)_namedChildProxies.get(parent);
      }

    return parent;
    }

  public Node getFirstChild(Node node)
    {
    if (isSlotsFolderNode(node))
      return node.getFirstChild();

    // Ordinary children come first, and the slots folder is always the last child of a slot
    // parent.
    Node firstChild = _ignoreSlotsTraversal.getFirstChild(node);
    if (firstChild != null)
      return firstChild;

    if (_view.isSlotParent(node))
      return getChildSlotsNode(node);

    return null;
    }

  public Node getLastChild(Node node)
    {
    if (isSlotsFolderNode(node))
      return node.getLastChild();

    // The folder is the last child whenever it exists; the ignore-slots traversal is used only
    // when there are no potential slots.
    if (_view.isSlotParent(node))
      {
      Node fakeChildrenNode = getChildSlotsNode(node);
      
      if (fakeChildrenNode != null)
        return fakeChildrenNode;
      }

    return _ignoreSlotsTraversal.getLastChild(node);
    }

  public Node getNextSibling(Node node)
    {
    if (!isSlotsFolderNode(node))
      {
      Node parentNode = node.getParentNode();
      // Inside a folder the proxies are real DOM siblings under the folder, so plain DOM order
      // applies.
      if (isSlotsFolderNode(parentNode))
        return node.getNextSibling();

      Node sibling = _ignoreSlotsTraversal.getNextSibling(node);
      if (sibling != null)
        return sibling;

      // After the last ordinary child comes the folder. A folder itself has no next sibling, which
      // is why the outer branch returns null for it.
      if (_view.isSlotParent(parentNode))
        {
        Node fakeChildrenNode = getChildSlotsNode(parentNode);
        if (fakeChildrenNode != null)
          return fakeChildrenNode; 
        }
      }

    return null;
    }

  public Node getPreviousSibling(Node node)
    {
    Node parentNode = node.getParentNode();

    // The folder's previous sibling is the parent's last non-slot child, or null if there is none.
    if (isSlotsFolderNode(node))
      return _ignoreSlotsTraversal.getLastChild(parentNode);
      
    if (isSlotsFolderNode(parentNode))
      return node.getPreviousSibling();
      
    return _ignoreSlotsTraversal.getPreviousSibling(node);
    }


  
  /**
   * Call this method when the subtree rooted at the given node has changed.
   * Cached slots folders (and their named child proxies) for parents inside 
   * that subtree are discarded; a change at the document or document element 
   * discards everything cached.
   */
  public void updateCache(
    Node changeRoot)
    {
    Document doc = _view.getDocument();

    if ( doc == null)
      return;

    // A change at the top invalidates every folder, so the whole cache is dropped at once rather
    // than scanning parents.
    if ((changeRoot == doc)||
        (changeRoot == doc.getDocumentElement()))
      {
      // all fake named child proxy node caches can be deleted
      for (Iterator it = _childSlotsNodes.entrySet().iterator(); it.hasNext(); )
        {
        Map.Entry me = (Map.Entry)it.next();
        StandaloneElement fakeChildSlot = (StandaloneElement)me.getValue();

        // detach the discarded folders from their parents
        if (fakeChildSlot != null)
          fakeChildSlot.setParentNode(null);
        }

      _childSlotsNodes.clear();
      _namedChildProxies.clear();
      return;
      }

    List parentsToInvalidate = null;

    // Parents are only collected here and removed in a second pass; removing them during this loop
    // over the key set would invalidate the iterator.
    for (Iterator it = _childSlotsNodes.keySet().iterator(); it.hasNext(); )
      {
      Node currParent = (Node)it.next();

      if (DomUtils.isNodeOrDescendant(currParent, changeRoot))
        {
        if (parentsToInvalidate == null)
          parentsToInvalidate = new LinkedList();

        parentsToInvalidate.add(currParent);
        }
      }

    if (parentsToInvalidate != null)
      {
      // Remove the folders of the parents in the changeRoot node's subtree so they 
      // are recreated later, and flush their named child slot nodes from the 
      // namedChildProxies map, since otherwise the proxy nodes wouldn't be 
      // garbage collectable (they keep a reference to their underlying DOM node).
       
      HashMap namedChildProxies = _namedChildProxies;
      HashMap childSlotNodes = _childSlotsNodes;
        
      for (Iterator it = parentsToInvalidate.iterator(); it.hasNext(); )
        {
        Object parent = it.next();

        Object fakeChildSlotEntry = childSlotNodes.remove(parent);
        if (fakeChildSlotEntry != null)
          {
          StandaloneElement fakeChildSlot = (StandaloneElement)fakeChildSlotEntry;

          // remove named child proxies
          for (Node currProxy = fakeChildSlot.getFirstChild(); currProxy != null; )
            {
            if (currProxy instanceof ProxyingNode)
              {
              ProxyingNode p = (ProxyingNode)currProxy;
              Node modelChild = (Node)p.getProxiedNode();
              namedChildProxies.remove(modelChild);
              }
            
            currProxy = currProxy.getNextSibling();
            }
          
          // The folder is detached so that no stale folder still points into the live tree.
          fakeChildSlot.setParentNode(null);
          }
        }
      }
    }

  /**
   * Returns the fake children folder node for an element, containing 
   * a node for each of its potential slots, or null if the element 
   * has no potential slots. The result is cached per parent.
   */
  public Node getChildSlotsNode(Node parent)
    {
    if (parent==null)
      return null;

    Node fakeChildSlot = (Node)_childSlotsNodes.get(parent);

    if (fakeChildSlot == null)
      {
      // The cache may hold null for parents without slots, so a null from get() also triggers a
      // rebuild for those parents.
      fakeChildSlot = null;

      List namedChildSlotKeys = _getPotentialSlotKeys(parent);
      if (!namedChildSlotKeys.isEmpty())
        fakeChildSlot = _createFakeChildrenNode(parent, namedChildSlotKeys);

      // Null is stored too, so a parent without potential slots still gets an entry that
      // updateCache can find.
      _childSlotsNodes.put(parent, fakeChildSlot);
      }

    return fakeChildSlot;
    }
    
  //<GrammarResolverListener>
   
  public void grammarResolverChanged(GrammarResolverEvent e)
    {
    // Potential slot lists depend on the grammar, so any grammar change drops them all to be
    // recomputed.
    _parentKeyToPotentialSlots.clear();
    }
  
  // </GrammarResolverListener>

    
  /**
   * Returns any existing named child proxy for the given model child slot node; if none 
   * exists, tries to create (and therefore to cache) the slots folder of its parent. 
   * The initChildSlotCache parameter specifies if the parent's cache should be 
   * refreshed when the proxy still can't be found.  
   */
  Node __getNamedChildSlotProxy(Node modelNamedChildSlot, boolean initChildSlotCache)
    {
    if (modelNamedChildSlot==null)
      return null;
    
    Node proxyNode = (Node)_namedChildProxies.get(modelNamedChildSlot);
      
    if (proxyNode==null)
      {
      Node parentUINode = modelNamedChildSlot.getParentNode();
      // Building the parent's folder is what registers proxies for its existing slot nodes.
      Node children = getChildSlotsNode(parentUINode);
      if (children!=null)
        {
        proxyNode = (Node)_namedChildProxies.get(modelNamedChildSlot);
        if ((proxyNode==null)&&initChildSlotCache)
          {
          // A cached folder can predate this slot node; invalidating and rebuilding the parent's
          // folder picks the node up.
          updateCache(parentUINode);
          
          children = getChildSlotsNode(parentUINode);
          if (children!=null)
            proxyNode = (Node)_namedChildProxies.get(modelNamedChildSlot);
          }
        }
      }
    
    return proxyNode;
    }
  
  private List _getPotentialSlotKeys(Node parentNode)
    {
    XmlKey parentKey = _view.getNodeXmlKey(parentNode);
    if (!_view.isSlotParent(parentKey))
      return Collections.EMPTY_LIST;
    
    // Slot key lists are cached per parent key rather than per node, because all parents with the
    // same key share the same potential slots.
    List cached = (List)_parentKeyToPotentialSlots.get(parentKey);
    if (cached != null)
      return cached;
    
    List created = _view.createSortedSlotKeyList(parentKey);
    _parentKeyToPotentialSlots.put(parentKey, created);
    return created;
    }
  
  /**
   * Creates the fake children folder node. It contains a proxy for each 
   * existing named child slot node of the parent, and a new element for 
   * each missing, non-deprecated slot.  
   */
  private Node _createFakeChildrenNode(
    Node          parentNode, 
    List          namedChildKeys)
    {
    XmlMetadataResolver mdResolver = _view.getXmlMetadataResolver();
    
    Document viewDocument = _view.getDocument();
    StandaloneElement fakeChildrenNode = new StandaloneElement(
      viewDocument,
      _BOGUS_NAMESPACE, null, _CHILD_SLOTS_LOCAL_NAME);

    // The folder's parent is set directly; it is not appended into the parent's child list, so the
    // DOM is left unchanged.
    fakeChildrenNode.setParentNode(parentNode);

    Map namedChildNodes = _getSlotNodes(parentNode);

    int namedChildrenCount = namedChildKeys.size();

    for (int i = 0; i < namedChildrenCount; i++)
      {
      XmlKey slot = (XmlKey)namedChildKeys.get(i);

      Node namedChildNode = (Node)namedChildNodes.get(slot);

      Node namedChildProxyNode = null;

      if (namedChildNode != null)
        {
        // Nodes from another document are imported shallowly first, so the proxy is in the view
        // document; the model node stays the proxy's key in the map.
        Node proxiedNode = namedChildNode;
        if (namedChildNode.getOwnerDocument() != fakeChildrenNode.getOwnerDocument())
          {
          proxiedNode = fakeChildrenNode.getOwnerDocument().importNode(namedChildNode, false);
          }

        // create the proxy node
        namedChildProxyNode = new ProxyingElement(
            (Element)proxiedNode, false);

        // and cache it so its only created once
        _namedChildProxies.put(namedChildNode, namedChildProxyNode);
        }
      else if (!mdResolver.isDeprecated(slot))
        {
        // create a new element child to stand in for the missing named child slot
        QualifiedName elementQName = slot.getElementQName();

        String prefix = _getPrefix(elementQName.getNamespace(),
            parentNode, mdResolver);

        namedChildProxyNode = new StandaloneElement(
            viewDocument,
            elementQName.getNamespace(),
            prefix,
            elementQName.getName());

        // Slots whose key also carries an attribute name are stood in by an element that carries
        // that attribute.
        if (elementQName.getAttributeName() != null)
          {
          ((Element)namedChildProxyNode).setAttributeNS(
              elementQName.getAttributeNamespace(),
              elementQName.getAttributeName(),
              elementQName.getAttributeValue());
          }
        }

      // Deprecated slots with no existing node get no entry in the folder.
      if (namedChildProxyNode != null)
        fakeChildrenNode.appendChild(namedChildProxyNode);
      }

    return fakeChildrenNode;
    }
    
    /**
     * This method collects the named child slot document elements under 
     * the supplied xml node, keyed by their XmlKey.
     */
    private Map _getSlotNodes(Node parent)
      {
      TreeTraversal tt = DocumentTreeTraversal.INSTANCE;
      
      // The first slot is held on its own, so that parents with zero or one slot need no HashMap;
      // a map is only built once a second slot appears.
      Node namedChildNodeCheckCache = null;
      Map map = null;
      
      Node child = tt.getFirstChild(parent);

      while (child != null)
        {
        if (_view.isSlot(child))
          {
          if (map!=null)
            map.put(_view.getNodeXmlKey(child), child);
          else if (namedChildNodeCheckCache!=null)
            {
            // The map is sized by the total child count, which is an upper bound on the number of
            // slots.
            map = new HashMap(tt.getChildCount(parent));
            
            // from now on, we need to use a map...
            map.put(_view.getNodeXmlKey(namedChildNodeCheckCache), namedChildNodeCheckCache);
            map.put(_view.getNodeXmlKey(child), child);
            }
          else
            namedChildNodeCheckCache = child;
          }

        child = tt.getNextSibling(child);
        }
      
      if (map!=null)
        return map;
      else if (namedChildNodeCheckCache!=null)
        return Collections.singletonMap(
            _view.getNodeXmlKey(namedChildNodeCheckCache), 
            namedChildNodeCheckCache);
   
      return Collections.EMPTY_MAP;
      }

    private String _getPrefix(
      String namespace, Node parentNode, XmlMetadataResolver mdResolver)
      {
      // An in-scope prefix on the parent is preferred; the resolver's preferred prefix is only the
      // fallback and may itself be null.
      String prefix = DomUtils.lookupPrefix(namespace, parentNode);
      
      if (prefix==null)
        prefix = mdResolver.getPreferredPrefix(ImmutableXmlKey.createNamespaceKey(namespace));

      return prefix;
      }

  private class IgnoreSlotsTraversal extends FilteredTreeTraversal
    {
    // slot nodes are rejected (2), all other nodes are accepted (1)
    protected short acceptNode(Node node)
      {
      // Rejected slot nodes are hidden from the ordinary child traversal, which is how they appear
      // only under the folder.
      if (_view.isSlot(node))
        return 2;
      else
        return 1;
      }
    }
   

  private static final XmlKey _CHILD_SLOTS_KEY = ImmutableXmlKey.createElementKey(_BOGUS_NAMESPACE, _CHILD_SLOTS_LOCAL_NAME);
    
  /**
   * Cache for the fake named child slot nodes.
   */
  private final HashMap _childSlotsNodes = new HashMap();
  private final HashMap _namedChildProxies = new HashMap();
  private final OptimisticHashMap _parentKeyToPotentialSlots = new OptimisticHashMap();
  private final TreeTraversal _ignoreSlotsTraversal = new IgnoreSlotsTraversal();

  private final AbstractSlotsFolderView _view;
  }
