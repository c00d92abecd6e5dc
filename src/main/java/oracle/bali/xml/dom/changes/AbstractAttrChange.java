package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.ref.NodeRefFactory;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Details of an attribute change in a Document.  The affected attribute is
 * kept as a clone in a scratch Document, and both the attribute and its
 * owner element are tracked by NodeRef so that the change can be resolved
 * against any Document with the same structure.
 *
 */
public abstract class AbstractAttrChange extends DomChange {
  /**
   * The owner element is resolved to a NodeRef here, so the attribute must still be attached when
   * this change is created.
   */
  protected AbstractAttrChange(Attr attr, Node ownerElement) {
    this(attr, NodeRefFactory.getNodeRef(ownerElement));
  }


  protected AbstractAttrChange(Attr attr, NodeRef ownerElementRef) {
    // The attribute ref is derived from the owner ref, so both always point into the same element
    // path.
    _attrRef = NodeRefFactory.getAttrRef(ownerElementRef, attr);
    _ownerElementRef = ownerElementRef;

    // Keep a copy of the attribute so that it is disassociated from the
    // Document it came from.
    _attr = (Attr)cloneNode(attr);
  }


  public final NodeRef getNodeRef() {
    return _attrRef;
  }


  public final NodeRef getOwnerElementRef() {
    return _ownerElementRef;
  }


  public final String getAffectedAttrLocalName() {
    return DomUtils.getLocalName(_attr);
  }


  public final String getAffectedAttrNamespace() {
    return _attr.getNamespaceURI();
  }


  /**
   * Throws IllegalStateException instead of returning null when the path resolves to nothing or to
   * a non-element node.
   */
  public Element getOwnerElement(Document document) {
    Node parent = _ownerElementRef.getCorrespondingNode(document);
    if (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) {
      throw new IllegalStateException(
        "Parent element of attribute " + _attr + 
        " not found along given path in document " + document);
    }

    Element parentElement = (Element)parent;
    return parentElement;
  }


  /**
   * Subclasses share this one clone; it lives in the scratch Document, so it must not be inserted
   * directly into a target Document.
   */
  protected final Attr getAffectedAttrClone() {
    return _attr;
  }


  private final NodeRef _attrRef;

  private final NodeRef _ownerElementRef;

  private final Attr _attr;

}
