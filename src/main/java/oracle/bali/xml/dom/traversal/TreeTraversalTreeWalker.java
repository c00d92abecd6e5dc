/*
 * A DOM TreeWalker whose moves follow the parent, child and sibling links of the traversal from
 * getTreeTraversal instead of the DOM's own links. Each node reached is judged by the whatToShow
 * mask and filter, read through NodeFilterTreeTraversal.acceptNode. A move changes the shared
 * current node only when it lands on an accepted node; otherwise the current node stays where it
 * was and the move returns null. The current node is the root until it is set or a move lands, and
 * the walks stop when they reach the root.
 */
package oracle.bali.xml.dom.traversal;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * A DOM TreeWalker that walks the tree of a {@link TreeTraversal} instead of
 * the DOM links.  Subclasses give the traversal and the root; the walker
 * shows every node unless {@link #getWhatToShow} or {@link #getFilter} is
 * overridden.  The current node starts at the root.
 */
public abstract class TreeTraversalTreeWalker implements TreeWalker
{
  /**
   * @return the traversal whose tree is walked
   */
  protected abstract TreeTraversal getTreeTraversal();

  /**
   * {@inheritDoc}
   */
  public abstract Node getRoot();

  /**
   * @return NodeFilter.SHOW_ALL
   */
  public int getWhatToShow()
  {
    return NodeFilter.SHOW_ALL;
  }

  /**
   * @return null, no filter
   */
  public NodeFilter getFilter()
  {
    return null;
  }

  /**
   * @return true: the children of entity references are walked as the
   *         traversal gives them
   */
  public boolean getExpandEntityReferences()
  {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public Node getCurrentNode()
  {
    // A null _current stands for the root, so getRoot is asked again on each call until a node is
    // stored.
    if (_current == null)
      _current = getRoot();

    return _current;
  }

  /**
   * {@inheritDoc}
   */
  public void setCurrentNode(Node currentNode)
  {
    // The DOM TreeWalker contract raises NOT_SUPPORTED_ERR for a null current node.
    if (currentNode == null)
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                             "The current node can't be null");

    _current = currentNode;
  }

  /**
   * {@inheritDoc}
   */
  public Node parentNode()
  {
    TreeTraversal traversal = getTreeTraversal();
    Node root = getRoot();
    Node node = getCurrentNode();

    // Skipped and rejected ancestors are both passed over on the way up. The root itself can be
    // returned, since each step is judged before the loop test. Example: if the current node's
    // parent is skipped and its grandparent is the accepted root, the root is returned.
    while ((node != null) && (node != root))
    {
      node = traversal.getParentNode(node);
      if ((node != null) && (_accept(node) == NodeFilter.FILTER_ACCEPT))
      {
        _current = node;
        return node;
      }
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Node firstChild()
  {
    return _traverseChildren(true);
  }

  /**
   * {@inheritDoc}
   */
  public Node lastChild()
  {
    return _traverseChildren(false);
  }

  /**
   * {@inheritDoc}
   */
  public Node previousSibling()
  {
    return _traverseSiblings(false);
  }

  /**
   * {@inheritDoc}
   */
  public Node nextSibling()
  {
    return _traverseSiblings(true);
  }

  /**
   * {@inheritDoc}
   */
  public Node previousNode()
  {
    TreeTraversal traversal = getTreeTraversal();
    Node root = getRoot();
    Node node = getCurrentNode();

    while (node != root)
    {
      Node sibling = traversal.getPreviousSibling(node);
      while (sibling != null)
      {
        node = sibling;
        short result = _accept(node);
        // The descent to the deepest last descendant stops at a rejected node, because its subtree
        // is hidden. A skipped node is entered, and its last child is judged in its place.
        while ((result != NodeFilter.FILTER_REJECT) &&
               (traversal.getLastChild(node) != null))
        {
          node = traversal.getLastChild(node);
          result = _accept(node);
        }

        if (result == NodeFilter.FILTER_ACCEPT)
        {
          _current = node;
          return node;
        }

        sibling = traversal.getPreviousSibling(node);
      }

      // With no previous sibling left, the parent is next in reverse pre-order. It is judged
      // before the loop test, so an accepted root is the last node this can return.
      Node parent = traversal.getParentNode(node);
      if ((node == root) || (parent == null))
        return null;

      node = parent;
      if (_accept(node) == NodeFilter.FILTER_ACCEPT)
      {
        _current = node;
        return node;
      }
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Node nextNode()
  {
    TreeTraversal traversal = getTreeTraversal();
    Node root = getRoot();
    Node node = getCurrentNode();
    // Starting from ACCEPT lets the first pass descend into the current node's children.
    short result = NodeFilter.FILTER_ACCEPT;

    while (true)
    {
      while (result != NodeFilter.FILTER_REJECT)
      {
        Node child = traversal.getFirstChild(node);
        if (child == null)
          break;

        node = child;
        result = _accept(node);
        if (result == NodeFilter.FILTER_ACCEPT)
        {
          _current = node;
          return node;
        }
      }

      Node sibling = null;
      // The climb for a following sibling ends at the root, so the walk never leaves the root's
      // subtree.
      for (Node temp = node; temp != null; temp = traversal.getParentNode(temp))
      {
        if (temp == root)
          return null;

        sibling = traversal.getNextSibling(temp);
        if (sibling != null)
          break;
      }

      if (sibling == null)
        return null;

      node = sibling;
      // A sibling that is not accepted goes back to the descent, unless it is rejected, in which
      // case its subtree is passed by.
      result = _accept(node);
      if (result == NodeFilter.FILTER_ACCEPT)
      {
        _current = node;
        return node;
      }
    }
  }

  private Node _traverseChildren(boolean first)
  {
    TreeTraversal traversal = getTreeTraversal();
    Node root = getRoot();
    Node current = getCurrentNode();
    Node node = first ? traversal.getFirstChild(current) :
                        traversal.getLastChild(current);

    while (node != null)
    {
      short result = _accept(node);
      if (result == NodeFilter.FILTER_ACCEPT)
      {
        _current = node;
        return node;
      }

      // A skipped node is entered, and its children stand among the current node's children. A
      // rejected node, or a skipped one with no children, is stepped over.
      if (result == NodeFilter.FILTER_SKIP)
      {
        Node child = first ? traversal.getFirstChild(node) :
                             traversal.getLastChild(node);
        if (child != null)
        {
          node = child;
          continue;
        }
      }

      while (node != null)
      {
        Node sibling = first ? traversal.getNextSibling(node) :
                               traversal.getPreviousSibling(node);
        if (sibling != null)
        {
          node = sibling;
          break;
        }

        Node parent = traversal.getParentNode(node);
        // Reaching the current node again means every child, including those inside skipped nodes,
        // has been tried.
        if ((parent == null) || (parent == root) || (parent == current))
          return null;

        node = parent;
      }
    }

    return null;
  }

  private Node _traverseSiblings(boolean next)
  {
    TreeTraversal traversal = getTreeTraversal();
    Node root = getRoot();
    Node node = getCurrentNode();

    // The root has no siblings in the walk.
    if (node == root)
      return null;

    while (true)
    {
      Node sibling = next ? traversal.getNextSibling(node) :
                            traversal.getPreviousSibling(node);
      while (sibling != null)
      {
        node = sibling;
        short result = _accept(node);
        if (result == NodeFilter.FILTER_ACCEPT)
        {
          _current = node;
          return node;
        }

        sibling = next ? traversal.getFirstChild(node) :
                         traversal.getLastChild(node);
        // A skipped sibling's children count as siblings of the current node, so they are searched
        // first.
        if ((result == NodeFilter.FILTER_REJECT) || (sibling == null))
          sibling = next ? traversal.getNextSibling(node) :
                           traversal.getPreviousSibling(node);
      }

      node = traversal.getParentNode(node);
      if ((node == null) || (node == root))
        return null;

      // An accepted parent bounds the siblings, so none exist. A skipped parent passes the search
      // on to its own siblings.
      if (_accept(node) == NodeFilter.FILTER_ACCEPT)
        return null;
    }
  }

  private short _accept(Node node)
  {
    // getWhatToShow and getFilter are read on each call, so overrides in subclasses take effect.
    return NodeFilterTreeTraversal.acceptNode(node, getWhatToShow(), getFilter());
  }

  private Node _current;
}
