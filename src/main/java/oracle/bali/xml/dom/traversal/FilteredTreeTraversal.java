package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A traversal that hides some nodes of a base traversal.  Each node is
 * judged by {@link #acceptNode} with the codes of
 * {@link NodeFilter}: an accepted node shows, a rejected node is hidden
 * with its subtree, and a skipped node is hidden while its children take
 * its place among its siblings.
 */
public abstract class FilteredTreeTraversal extends TreeTraversal
{
  /**
   * Filters the plain DOM.
   */
  protected FilteredTreeTraversal()
  {
    this(DocumentTreeTraversal.INSTANCE);
  }

  /**
   * Filters the given traversal.
   */
  protected FilteredTreeTraversal(TreeTraversal baseTraversal)
  {
    _base = baseTraversal;
  }

  /**
   * @return NodeFilter.FILTER_ACCEPT (1), FILTER_REJECT (2) or
   *         FILTER_SKIP (3) for the node
   */
  protected abstract short acceptNode(Node node);

  /**
   * {@inheritDoc}
   */
  public Node getParentNode(Node node)
  {
    Node parent = _base.getParentNode(node);
    // A skipped or rejected ancestor is passed over, so the parent is the nearest accepted
    // ancestor.
    while ((parent != null) && (acceptNode(parent) != NodeFilter.FILTER_ACCEPT))
      parent = _base.getParentNode(parent);

    return parent;
  }

  /**
   * {@inheritDoc}
   */
  public Node getFirstChild(Node node)
  {
    return _firstVisible(_base.getFirstChild(node), true);
  }

  /**
   * {@inheritDoc}
   */
  public Node getLastChild(Node node)
  {
    return _firstVisible(_base.getLastChild(node), false);
  }

  /**
   * {@inheritDoc}
   */
  public Node getNextSibling(Node node)
  {
    return _sibling(node, true);
  }

  /**
   * {@inheritDoc}
   */
  public Node getPreviousSibling(Node node)
  {
    return _sibling(node, false);
  }

  /**
   * Returns the first visible node among the base siblings starting at
   * start, going forward or backward, looking into skipped nodes.
   */
  private Node _firstVisible(Node start, boolean forward)
  {
    for (Node curr = start; curr != null; curr = _baseSibling(curr, forward))
    {
      short accept = acceptNode(curr);
      if (accept == NodeFilter.FILTER_ACCEPT)
        return curr;

      // A rejected node is not searched. The loop moves on to its next base sibling.
      if (accept == NodeFilter.FILTER_SKIP)
      {
        Node inner = _firstVisible(forward ? _base.getFirstChild(curr) :
                                             _base.getLastChild(curr),
                                   forward);
        if (inner != null)
          return inner;
      }
    }

    return null;
  }

  private Node _sibling(Node node, boolean forward)
  {
    Node curr = node;
    while (true)
    {
      // The search starts at the base sibling of curr, not at curr itself.
      Node found = _firstVisible(_baseSibling(curr, forward), forward);
      if (found != null)
        return found;

      // the siblings are used up; a hidden parent lets the search go on
      // among its own siblings
      curr = _base.getParentNode(curr);
      // The search stops at the top, or at a shown parent, whose visible children have all been
      // searched by then.
      if ((curr == null) || (acceptNode(curr) == NodeFilter.FILTER_ACCEPT))
        return null;
    }
  }

  private Node _baseSibling(Node node, boolean forward)
  {
    // Both directions share one walk through this helper. Only the step differs.
    return forward ? _base.getNextSibling(node) : _base.getPreviousSibling(node);
  }

  private final TreeTraversal _base;
}
