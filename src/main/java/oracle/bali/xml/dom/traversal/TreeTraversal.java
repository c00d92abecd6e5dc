package oracle.bali.xml.dom.traversal;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;

/**
 * A way of walking a tree of DOM nodes.  Subclasses decide what the parent,
 * children and siblings of a node are, so that a view can present a tree
 * whose shape differs from the DOM's; the child access by index, the child
 * count and the pre-order steps are built on those five steps.
 */
public abstract class TreeTraversal
{
  /**
   * @return the parent of the node in this traversal, or null for a root
   */
  public abstract Node getParentNode(Node node);

  /**
   * @return the first child of the node in this traversal, or null
   */
  public abstract Node getFirstChild(Node node);

  /**
   * @return the last child of the node in this traversal, or null
   */
  public abstract Node getLastChild(Node node);

  /**
   * @return the next sibling of the node in this traversal, or null
   */
  public abstract Node getNextSibling(Node node);

  /**
   * @return the previous sibling of the node in this traversal, or null
   */
  public abstract Node getPreviousSibling(Node node);

  /**
   * Returns the child at the given index, counting from the first child.
   * @return the child, or null if the index is out of range
   */
  public Node getChild(Node parentNode, int childIndex)
  {
    // A negative index gives null rather than the first child.
    if (childIndex < 0)
      return null;

    Node child = getFirstChild(parentNode);
    // The cost grows with the index. Each step of a filtered traversal may itself search hidden
    // nodes.
    for (int i = 0; (child != null) && (i < childIndex); i++)
      child = getNextSibling(child);

    return child;
  }

  /**
   * @return the number of children of the node in this traversal
   */
  public int getChildCount(Node parentNode)
  {
    int count = 0;
    for (Node child = getFirstChild(parentNode); child != null;
         child = getNextSibling(child))
      count++;

    return count;
  }

  /**
   * Returns the node that follows the given one in pre-order: its first
   * child, else its next sibling, else the next sibling of its nearest
   * ancestor that has one.
   * @return the next node, or null at the end of the tree
   */
  public Node getNextNode(Node node)
  {
    Node next = getFirstChild(node);
    if (next != null)
      return next;

    // The climb starts at the node itself and may leave any subtree. allNodes uses its own
    // iterator to stay within its root.
    for (Node curr = node; curr != null; curr = getParentNode(curr))
    {
      next = getNextSibling(curr);
      if (next != null)
        return next;
    }

    return null;
  }

  /**
   * Returns the node that precedes the given one in pre-order: the deepest
   * last descendant of its previous sibling, or else its parent.
   * @return the previous node, or null at the start of the tree
   */
  public Node getPreviousNode(Node node)
  {
    Node prev = getPreviousSibling(node);
    if (prev == null)
      return getParentNode(node);

    // Each pass re-reads the last child of the node just reached, so the walk ends at the deepest
    // last descendant.
    for (Node last = getLastChild(prev); last != null; last = getLastChild(prev))
      prev = last;

    return prev;
  }

  /**
   * Returns the nodes of the subtree rooted at the node, the node first, in
   * pre-order.  The nodes are computed as the iteration goes, so the subtree
   * should not change meanwhile.
   */
  public Iterable<Node> allNodes(final Node root)
  {
    return new Iterable<Node>()
    {
      public Iterator<Node> iterator()
      {
        // Each iterator starts afresh at the root, so the Iterable can be walked more than once.
        return new SubtreeIterator(root);
      }
    };
  }

  // ---------------------------------------------------------------------

  /**
   * Pre-order iterator that does not leave the subtree of its root.
   */
  private class SubtreeIterator implements Iterator<Node>
  {
    SubtreeIterator(Node root)
    {
      _root = root;
      _next = root;
    }

    public boolean hasNext()
    {
      return _next != null;
    }

    public Node next()
    {
      if (_next == null)
        throw new NoSuchElementException();

      Node curr = _next;
      // The following node is found when curr is returned, so changes made to curr's children
      // after this call are not seen.
      _next = _advance(curr);
      return curr;
    }

    private Node _advance(Node curr)
    {
      Node next = getFirstChild(curr);
      if (next != null)
        return next;

      // The walk stops at the root, so siblings of the root and of its ancestors are never
      // returned.
      for (Node walk = curr; (walk != null) && (walk != _root);
           walk = getParentNode(walk))
      {
        next = getNextSibling(walk);
        if (next != null)
          return next;
      }

      return null;
    }

    private final Node _root;
    private Node _next;
  }
}
