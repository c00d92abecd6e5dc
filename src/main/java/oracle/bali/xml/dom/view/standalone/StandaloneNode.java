package oracle.bali.xml.dom.view.standalone;

import oracle.bali.xml.dom.AbstractNode;
import oracle.bali.xml.dom.util.DummyNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * DummyNode.INSTANCE marks "not in any tree" and is distinct from null. Null means the node is in
 * a tree but has no parent or sibling there.
 */
public abstract class StandaloneNode extends AbstractNode
{
  /**
   * Create a new standalone DOM Node owned by the given document.
   */
  public StandaloneNode(Document ownerDocument)
  {
    // Every node must have an owner document; getOwnerDocument never returns null.
    if (ownerDocument == null)
      throw new IllegalArgumentException("No DOM document specified");

    _document = ownerDocument;
    // Starts detached, so the public traversal methods throw until the parent and sibling links
    // are set.
    reset();
  }

  /**
   * Set the parent node of this node.
   */
  public void setParentNode(Node parent)
  {
    // Any Node is accepted here, but getInternalParentNode casts it to StandaloneContainerNode.
    _parentNode = parent;
  }

  /**
   * @return the parent node, which can be null for document nodes, fragment
   *   nodes, or nodes that have not yet been added to a tree.
   * @throws IllegalStateException if this node is not in a tree
   * @see DummyNode
   */
  public Node getParentNode()
  {
    // Throws rather than returning the sentinel, so DummyNode never escapes to DOM callers.
    if (_parentNode == DummyNode.INSTANCE)
      throw new IllegalStateException("No traversing standalone node:" + this);

    return _parentNode;
  }

  /**
   * @return the previous node in the tree
   * @throws IllegalStateException if this node is not in a tree
   * @see DummyNode
   */
  public Node getPreviousSibling()
  {
    if (_previousSibling == DummyNode.INSTANCE)
      throw new IllegalStateException("No traversing standalone node:" + this);

    return _previousSibling;
  }

  /**
   * @return the next node in the tree
   * @throws IllegalStateException if this node is not in a tree
   * @see DummyNode
   */
  public Node getNextSibling()
  {
    if (_nextSibling == DummyNode.INSTANCE)
      throw new IllegalStateException("No traversing standalone node:" + this);

    return _nextSibling;
  }

  /**
   * Variant that returns null instead of throwing when not in a tree.
   */
  protected StandaloneContainerNode getInternalParentNode()
  {
    // For code that must probe links without catching IllegalStateException. Both detached and
    // rootless nodes give null here.
    if (_parentNode == DummyNode.INSTANCE)
      return null;

    return (StandaloneContainerNode) _parentNode;
  }

  /**
   * Variant that returns null instead of throwing when not in a tree.
   */
  protected StandaloneNode getInternalPreviousSibling()
  {
    if (_previousSibling == DummyNode.INSTANCE)
      return null;

    return (StandaloneNode) _previousSibling;
  }

  /**
   * Variant that returns null instead of throwing when not in a tree.
   */
  protected StandaloneNode getInternalNextSibling()
  {
    if (_nextSibling == DummyNode.INSTANCE)
      return null;

    return (StandaloneNode) _nextSibling;
  }

  /**
   * Passing null records "no sibling within a tree"; it does not detach the node. Only reset
   * restores the sentinel.
   */
  protected void setPreviousSibling(StandaloneNode previous)
  {
    _previousSibling = previous;
  }

  protected void setNextSibling(StandaloneNode next)
  {
    _nextSibling = next;
  }

  /**
   * Return the DOM document that owns this node.
   * @return the owner Document
   */
  public Document getOwnerDocument()
  {
    return _document;
  }

  /**
   * Resets this node to be in a "no tree" state where it is not a member of
   * any hierarchy.
   */
  protected void reset()
  {
    _parentNode = DummyNode.INSTANCE;
    _previousSibling = DummyNode.INSTANCE;
    _nextSibling = DummyNode.INSTANCE;
  }

  private Document _document;

  private Node _parentNode;
  private Node _previousSibling;
  private Node _nextSibling;
}
