package oracle.bali.xml.dom.impl;

/**
 * DOM model transaction that represents either undo (when isUndo is true) or redo (when isUndo is false)
 * operations. Its change increment is -1 for undo and 1 for redo, and it
 * doesn't modify the undoable edit stack.
 */
class UndoDomModelTransaction extends ChildDomModelTransaction
{
  UndoDomModelTransaction(DomModelImpl model, DomModelTransaction parentTransaction, boolean isUndo)
  {
    super(model, parentTransaction, isUndo ? "Undo" : "Redo");
    _isUndo = isUndo;
  }

  protected int getChangeIncrement()
  {
    int defaultChangeIncrement = _isUndo ? -1 : 1;
    // If nothing was changed, the increment is 0, so an empty undo or redo leaves the change count
    // as it is.
    return getChangeTarget() != null ? defaultChangeIncrement : 0;
  }
  
  protected boolean modifiesUndoStack()
  {
    // this transaction is already part of Undo/Redo
    return false;
  }
  
  protected void setNestedTransaction(ChildDomModelTransaction child)
  {
    // undo transaction does not support nested transactions
    throw new IllegalStateException("No nested transactions inside Undo/Redo");
  }
  
  private boolean _isUndo;
}
