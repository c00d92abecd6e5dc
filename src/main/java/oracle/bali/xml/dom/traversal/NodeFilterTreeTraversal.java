package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A filtered traversal that judges nodes the way a DOM TreeWalker does: a
 * node whose type is not in the whatToShow mask is skipped, and the others
 * are given to the NodeFilter, if any.
 */
public class NodeFilterTreeTraversal extends FilteredTreeTraversal
{
  /**
   * @param baseTraversal the traversal to filter
   * @param whatToShow a mask of NodeFilter.SHOW_* flags
   * @param filter the filter, or null to accept every shown node
   */
  public NodeFilterTreeTraversal(TreeTraversal baseTraversal, int whatToShow,
                                 NodeFilter filter)
  {
    super(baseTraversal);
    _whatToShow = whatToShow;
    _filter = filter;
  }

  /**
   * {@inheritDoc}
   */
  protected short acceptNode(Node node)
  {
    return acceptNode(node, _whatToShow, _filter);
  }

  /**
   * Judges a node by a whatToShow mask and an optional filter.
   */
  static short acceptNode(Node node, int whatToShow, NodeFilter filter)
  {
    // Node type n maps to bit n-1, the layout of the NodeFilter.SHOW_* flags. For example,
    // ELEMENT_NODE (1) gives 0x1 and TEXT_NODE (3) gives 0x4.
    int typeBit = 1 << (node.getNodeType() - 1);
    // A node whose type is not shown is skipped, not rejected, so its children can still show, as
    // in a TreeWalker.
    if ((whatToShow & typeBit) == 0)
      return NodeFilter.FILTER_SKIP;

    return (filter == null) ? NodeFilter.FILTER_ACCEPT : filter.acceptNode(node);
  }

  private final int _whatToShow;
  private final NodeFilter _filter;
}
