/*
 * Records a non-attribute node insertion as a NodeRef plus a clone in the scratch Document. Its
 * opposite is a NodeRemovedChange that reuses the same reference and clone.
 */
package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Node;

/**
 * Details of a non-attribute Node added to a Document.
 *
 */
public class NodeInsertedChange extends AbstractNodeChange {
  public NodeInsertedChange(Node addedNode) {
    super(addedNode);
  }


  NodeInsertedChange(NodeRef addedNodeRef, Node addedNodeClone) {
    super(addedNodeRef, addedNodeClone);
  }


  public DomChange getOppositeChange() {
    return new NodeRemovedChange(getNodeRef(), getAffectedNodeClone());
  }


  public void process(DomChangeHandler p) {
    p.handleNodeInsertedChange(this);
  }


  public Node getInsertedNodeClone() {
    return getAffectedNodeClone();
  }


  /**
   * Only a NodeValueChange on the same NodeRef is mergeable after an insertion.
   */
  public boolean canMergeWith(DomChange other) {
    if (sameNodeRef(other)) {
      return other.getClass() == NodeValueChange.class;
    }

    return false;
  }
}
