/*
 * Undoes recorded DOM changes by applying the inverse of each one to the model's current document.
 * Inserted nodes and added attributes are removed, removed nodes and attributes are re-added from
 * their stored clones, and changed values are set back to their previous ones. Every handler wraps
 * its edit between preHook and postHook, which pass the change's related changes to the model with
 * one code before the edit and another after it. Subclasses can override both hooks and the two
 * removal handlers.
 */
package oracle.bali.xml.dom.impl;

import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Processes {@link DomChange}s to perform the <i>undo</i> operation.
 *
 */
class UndoHandler implements DomChangeHandler
{
  private final DomModelImpl _model;
  
  UndoHandler(DomModelImpl model)
  {
    _model = model;
  }

  public final void handleAttrAddedChange(AttrAddedChange change)
  {
    preHook(change);
    // The owner element is looked up in the current document, and the attribute to drop is
    // identified by the clone taken when it was added.
    DomUtils.removeAttr(
      change.getOwnerElement(getDocument()),
      change.getAddedAttributeClone()
    );
    postHook(change);
  }

  public final void handleNodeInsertedChange(NodeInsertedChange change)
  {
    preHook(change);
    DomUtils.removeChild(
      getDocument(),
      change.getNodeRef()
    );
    postHook(change);
  }

  public final void handleAttrValueChange(AttrValueChange change)
  {
    preHook(change);
    Attr attr = change.getChangedAttr(
      getDocument()
    );
    attr.setValue(change.getPrevValue());
    postHook(change);
  }

  public final void handleNodeValueChange(NodeValueChange change)
  {
    preHook(change);
    // The change holds a node reference, so the target is resolved against the current document
    // before its value is restored.
    Node node = change.getNodeRef().getCorrespondingNode(
      getDocument()
    );
    node.setNodeValue(change.getPrevValue());
    postHook(change);
  }

  public void handleAttrRemovedChange(AttrRemovedChange change)
  {
    preHook(change);
    DomUtils.addAttr(
      change.getOwnerElement(getDocument()),
      change.getRemovedAttributeClone()
    );
    postHook(change);
  }

  public void handleNodeRemovedChange(NodeRemovedChange change)
  {
    preHook(change);
    // Re-inserts the stored clone of the removed node, placed according to the change's node
    // reference.
    DomUtils.addChild(
      getDocument(),
      change.getNodeRef(),
      change.getRemovedNodeClone()
    );
    postHook(change);
  }
  
  /**
   * Returns the model
   */
  protected final DomModelImpl getModel()
  {
    return _model;
  }
  
  /**
   * Returns target document
   */
  protected final Document getDocument()
  {
    return _model.getDocument();
  }
  
  /**
   * Called before processing each change
   */
  protected void preHook(DomChange change)
  {
    change.deliverRelatedChanges(_model, 0);
  }

  /**
   * Called after processing each change
   */
  protected void postHook(DomChange change)
  {
    change.deliverRelatedChanges(_model, 1);
  }  
}
