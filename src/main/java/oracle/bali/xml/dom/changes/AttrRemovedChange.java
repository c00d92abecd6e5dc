package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Details of attribute removed from a Document.  This change may occur in
 * conjunction with other changes, such as attribute value changes.
 *
 */
public class AttrRemovedChange extends AbstractAttrChange {
  /**
   * The owner is passed separately because a removed attribute may no longer report its owner
   * element.
   */
  public AttrRemovedChange(Attr removedAttribute, Node node) {
    super(removedAttribute, node);
  }


  AttrRemovedChange(Attr removedAttribute, NodeRef ownerElementRef) {
    super(removedAttribute, ownerElementRef);
  }


  public void process(DomChangeHandler p) {
    p.handleAttrRemovedChange(this);
  }


  /**
   * The inverse re-adds the stored clone at the same owner path.
   */
  public DomChange getOppositeChange() {
    return new AttrAddedChange(getRemovedAttributeClone(),
      getOwnerElementRef());
  }


  public Attr getRemovedAttributeClone() {
    return getAffectedAttrClone();
  }
}
