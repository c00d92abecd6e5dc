package oracle.bali.xml.dom.impl;

import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  * Undo handler used to roll back changes within a transaction. For
  * {@link AttrRemovedChange} and {@link NodeRemovedChange}, the node recorded
  * with the change is restored when available; model hooks are called before
  * and after each rolled back change.
  */
class InTransactionChangeRollbackHandler extends UndoHandler
{
  InTransactionChangeRollbackHandler(DomModelImpl model, Node associatedNode)
  {
    super(model);
    _associatedNode = associatedNode;
  }

  @Override
  public void handleAttrRemovedChange(AttrRemovedChange change)
  {
    // A recorded Attr is put back as that same node; without one, the base UndoHandler recreates
    // it from the change.
    if (_associatedNode != null)
    {
      Element owner = change.getOwnerElement(getDocument());
      // The pre hook runs after the owner is resolved but before the attribute is restored.
      preHook(change);
      owner.setAttributeNodeNS((Attr)_associatedNode);
      postHook(change);
    }
    else
    {
      super.handleAttrRemovedChange(change);
    }
  }

  @Override
  public void handleNodeRemovedChange(NodeRemovedChange change)
  {
    if (_associatedNode != null)
    {
      preHook(change);
      // The recorded node is rebound to the change's node reference for this document instead of a
      // new node being created.
      change.getNodeRef().putCorrespondingNode(getDocument(), _associatedNode);
      postHook(change);
    }
    else
    {
      super.handleNodeRemovedChange(change);
    }
  }

  @Override
  protected void preHook(DomChange change)
  {
    super.preHook(change);
    // Base hook first, then the model's rollback hook, mirrored in postHook, so plugins see each
    // rollback bracketed.
    getModel().handleChangeRollbackPreHook(change);
  }

  @Override
  protected void postHook(DomChange change)
  {
    super.postHook(change);
    getModel().handleChangeRollbackPostHook(change);
  }

  private final Node _associatedNode;
}
