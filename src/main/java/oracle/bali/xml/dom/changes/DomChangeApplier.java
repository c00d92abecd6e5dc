/*
 * Applies each recorded change to the Document supplied by getDocument. Attribute changes act on
 * the owner element resolved from the change's NodeRef, value changes set the new value on the
 * resolved node, and node inserts and removals go to DomUtils with the change's NodeRef. Each
 * handler wraps its edit between preHook and postHook.
 */
package oracle.bali.xml.dom.changes;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Handler of DomChange processing that applies each change to the Document
 * returned by {@link #getDocument}.
 * Applying changes to a Document can generally be accomplished using
 * {@link DomChangeUtils#applyChanges}.
 *
 */
public abstract class DomChangeApplier implements DomChangeHandler{

  /**
   * Called anew by each handler, every time a NodeRef is resolved.
   */
  protected abstract Document getDocument();


  public void handleAttrAddedChange(AttrAddedChange addedAttributeChange) {
    preHook(addedAttributeChange);

    // getOwnerElement throws IllegalStateException when the recorded path does not lead to an
    // element; in that case postHook is skipped.
    DomUtils.addAttr(
      addedAttributeChange.getOwnerElement(getDocument()),
      addedAttributeChange.getAddedAttributeClone());

    postHook(addedAttributeChange);
  }


  public void handleAttrRemovedChange(AttrRemovedChange removedAttrChange) {
    preHook(removedAttrChange);

    DomUtils.removeAttr(
      removedAttrChange.getOwnerElement(getDocument()),
      removedAttrChange.getRemovedAttributeClone());

    postHook(removedAttrChange);
  }


  public void handleAttrValueChange(AttrValueChange attrValueChange) {
    preHook(attrValueChange);

    // The attribute is found on the resolved owner element by the clone's namespace and local
    // name, so the target Document's attribute is changed, not the scratch clone.
    Attr attr = attrValueChange.getChangedAttr(getDocument());
    attr.setValue(attrValueChange.getNewValue());

    postHook(attrValueChange);
  }


  public void handleNodeInsertedChange(NodeInsertedChange nodeInsertedChange) {
    preHook(nodeInsertedChange);

    DomUtils.addChild(getDocument(), nodeInsertedChange.getNodeRef(),
      nodeInsertedChange.getInsertedNodeClone());

    postHook(nodeInsertedChange);
  }


  public void handleNodeRemovedChange(NodeRemovedChange nodeRemovedChange) {
    preHook(nodeRemovedChange);

    DomUtils.removeChild(getDocument(), nodeRemovedChange.getNodeRef());

    postHook(nodeRemovedChange);
  }


  public void handleNodeValueChange(NodeValueChange nodeValueChange) {
    preHook(nodeValueChange);

    Node node = nodeValueChange.getNodeRef().getCorrespondingNode(getDocument());
    node.setNodeValue(nodeValueChange.getNewValue());

    postHook(nodeValueChange);
  }


  /**
   * Subclasses can override this hook or postHook to act around each applied change.
   */
  protected void preHook(DomChange domChange) {
  }


  protected void postHook(DomChange domChange) {
  }

}
