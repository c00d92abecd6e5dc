package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;

/**
 * Details of a value change for an attribute in a Document.  This change may
 * occur in conjunction with other changes, particularly adding or removing the
 * attribute in question.
 *
 */
public class AttrValueChange extends AbstractAttrChange {
  /**
   * The stored clone keeps whatever value the attribute had when this change was made; the
   * previous and new values are tracked only in the two string fields.
   */
  public AttrValueChange(Attr attr, String prevValue, String newValue) {
    super(attr, attr.getOwnerElement());

    _prevValue = prevValue;
    _newValue = newValue;
  }


  private AttrValueChange(Attr attr, NodeRef ownerElementRef, String prevValue,
                          String newValue) {
    super(attr, ownerElementRef);

    _prevValue = prevValue;
    _newValue = newValue;
  }


  public void process(DomChangeHandler p) {
    p.handleAttrValueChange(this);
  }


  /**
   * Swaps the two values so that processing the result restores the previous value; the clone and
   * owner ref are shared.
   */
  public DomChange getOppositeChange() {
    return new AttrValueChange(getAffectedAttrClone(), getOwnerElementRef(),
      _newValue, _prevValue);
  }


  /**
   * Looks the attribute up by namespace and local name on the resolved owner; this returns null if
   * the target element lacks the attribute.
   */
  public Attr getChangedAttr(Document document) {
    Attr attrCopy = getAffectedAttrClone();
    return getOwnerElement(document).getAttributeNodeNS(
      attrCopy.getNamespaceURI(),
      DomUtils.getLocalName(attrCopy));
  }


  public String getPrevValue() {
    return _prevValue;
  }


  public String getNewValue() {
    return _newValue;
  }


  /**
   * @return copy of attribute being changed
   */
  public Attr getChangedAttrClone() {
    return getAffectedAttrClone();
  }


  private final String _prevValue;

  private final String _newValue;
}
