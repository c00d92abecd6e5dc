package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;

import org.w3c.dom.Attr;

/**
 * Details of attribute added to a Document.  This change may occur in
 * conjunction with other changes, such as attribute value changes.
 *
 * <p>A clone of the added attribute is accessible through
 * {@link #getAddedAttributeClone}, and its owner element through
 * {@link #getOwnerElementRef}.</p>
 *
 */
public class AttrAddedChange extends AbstractAttrChange {
  /**
   * The attribute must still have an owner element at this point, or no owner ref can be built.
   */
  public AttrAddedChange(Attr addedAttribute) {
    super(addedAttribute, addedAttribute.getOwnerElement());
  }


  AttrAddedChange(Attr addedAttribute, NodeRef ownerElementRef) {
    super(addedAttribute, ownerElementRef);
  }


  public void process(DomChangeHandler p) {
    p.handleAttrAddedChange(this);
  }


  /**
   * The inverse reuses the same clone and owner ref, so applying both in turn restores the
   * original attribute set.
   */
  public DomChange getOppositeChange() {
    return new AttrRemovedChange(getAddedAttributeClone(),
      getOwnerElementRef());
  }


  public Attr getAddedAttributeClone() {
    return getAffectedAttrClone();
  }
}
