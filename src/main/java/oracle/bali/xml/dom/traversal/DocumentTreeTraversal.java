package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * The traversal of the plain DOM: every step is the node's own DOM link.
 */
public class DocumentTreeTraversal extends TreeTraversal
{
  /**
   * The shared instance.
   */
  public static final DocumentTreeTraversal INSTANCE = new DocumentTreeTraversal();

  /**
   * {@inheritDoc}
   */
  public Node getParentNode(Node node)
  {
    // A DOM attribute has no parent node, so an attribute is a root in this traversal.
    return node.getParentNode();
  }

  /**
   * {@inheritDoc}
   */
  public Node getFirstChild(Node node)
  {
    return node.getFirstChild();
  }

  /**
   * {@inheritDoc}
   */
  public Node getLastChild(Node node)
  {
    return node.getLastChild();
  }

  /**
   * {@inheritDoc}
   */
  public Node getNextSibling(Node node)
  {
    return node.getNextSibling();
  }

  /**
   * {@inheritDoc}
   */
  public Node getPreviousSibling(Node node)
  {
    return node.getPreviousSibling();
  }

  /**
   * The traversal has no state, so the one shared INSTANCE serves every caller.
   */
  private DocumentTreeTraversal()
  {
  }
}
