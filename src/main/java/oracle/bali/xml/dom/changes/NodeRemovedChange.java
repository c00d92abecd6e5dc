/*
 * Records a non-attribute node removal as a NodeRef plus a clone in the scratch Document.
 */
package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Node;

/**
 * Details of a non-attribute Node removed from a Document.
 *
 */
public class NodeRemovedChange extends AbstractNodeChange {
  public NodeRemovedChange(Node removedNode) {
    super(removedNode);
  }


  NodeRemovedChange(NodeRef removedNodeRef, Node removedNodeClone) {
    super(removedNodeRef, removedNodeClone);
  }


  public void process(DomChangeHandler p) {
    p.handleNodeRemovedChange(this);
  }


  /**
   * Undo re-inserts the kept clone at the same NodeRef, so the removed content is restored.
   */
  public DomChange getOppositeChange() {
    return new NodeInsertedChange(getNodeRef(), getAffectedNodeClone());
  }


  public Node getRemovedNodeClone() {
    return getAffectedNodeClone();
  }


}
