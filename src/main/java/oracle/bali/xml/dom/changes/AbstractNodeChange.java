package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;

import org.w3c.dom.Node;

/**
 * Details of a non-attribute Node change in a Document.  The affected Node
 * is kept as a clone in a scratch Document and tracked by NodeRef so that
 * the change can be resolved against any Document with the same structure.
 *
 */
abstract class AbstractNodeChange extends DomChange {
  /**
   * The ref is taken from the live node, and the clone is detached into the scratch Document so
   * later edits to the source do not alter this record.
   */
  protected AbstractNodeChange(Node node) {
    this(NodeRefFactory.getNodeRef(node), cloneNode(node));
  }


  /**
   * Used by opposite changes so the inverse reuses the existing ref and clone without cloning
   * again.
   */
  protected AbstractNodeChange(NodeRef ref, Node nodeClone) {
    _ref = ref;
    _node = nodeClone;
  }


  public NodeRef getNodeRef() {
    return _ref;
  }


  protected final Node getAffectedNodeClone() {
    return _node;
  }


  private final Node _node;

  private final NodeRef _ref;
}
