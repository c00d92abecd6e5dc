package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.share.string.StringChange;
import oracle.bali.xml.share.string.StringChangeUtils;

import org.w3c.dom.Node;

/**
 * Details of a value change for a non-attribute Node in a Document.  This
 * change object describes a change in the value of any kind of Node other
 * than an attribute node, together with the computed StringChange between
 * the previous and new values.
 *
 */
public class NodeValueChange extends AbstractNodeChange {
  public NodeValueChange(Node node, String prevValue, String newValue) {
    super(node);

    _prevValue = prevValue;
    _newValue = newValue;

    _stringChange = _computeStringChange();
  }


  private NodeValueChange(NodeRef ref, Node nodeClone, String prevValue,
                          String newValue) {
    super(ref, nodeClone);

    _prevValue = prevValue;
    _newValue = newValue;

    _stringChange = _computeStringChange();
  }


  public void process(DomChangeHandler p) {
    p.handleNodeValueChange(this);
  }


  public DomChange getOppositeChange() {
    return new NodeValueChange(getNodeRef(), getAffectedNodeClone(),
      getNewValue(), getPrevValue());
  }


  public String getPrevValue() {
    return _prevValue;
  }


  public String getNewValue() {
    return _newValue;
  }


  public StringChange getStringChange() {
    return _stringChange;
  }


  /**
   * For example, typing "ab" then "c": the end of the insertion of "b", offset 1 plus 1, equals
   * offset 2 plus 0 removed, so the two merge.
   */
  public boolean canMergeWith(DomChange other) {
    if (sameNodeRef(other)) {
      if (other.getClass() == getClass()) {
        NodeValueChange otherNVC = (NodeValueChange)other;
        // The changes must chain, meaning our new value is the other's previous value, using
        // null-safe equality.
        if (_eq(_newValue, otherNVC._prevValue)) {
          // The changes are adjacent when the end of our insertion lines up
          // with the end of the other change's removal.
          StringChange ourChange = getStringChange();
          StringChange otherChange = otherNVC.getStringChange();
          int ourSpot = ourChange.getOffset() + ourChange.getInsertionCount();
          int otherSpot = otherChange.getOffset() + otherChange.getRemovalCount();
          return ourSpot == otherSpot;
        }
      } else {
        // A value change followed by the removal of the same node can also be merged.
        return other.getClass() == NodeRemovedChange.class;
      }
    }

    return false;
  }


  private boolean _eq(String s1, String s2) {
    if (s1 == null) {
      return s2 == null;
    }
    return s1.equals(s2);
  }

  /**
   * Computed once at construction; the opposite change recomputes it from the swapped values.
   */
  private StringChange _computeStringChange() {
    return StringChangeUtils.computeStringChange(_prevValue, _newValue);
  }


  private final String _prevValue;

  private final String _newValue;

  private final StringChange _stringChange;

}
