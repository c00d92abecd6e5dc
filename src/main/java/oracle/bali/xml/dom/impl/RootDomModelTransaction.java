package oracle.bali.xml.dom.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.DomCommitException;
import oracle.bali.xml.dom.changes.DomChange;

import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

/**
 * Root DOM model transaction. It keeps the change count, collects the
 * changes of committed nested transactions and adds undoable edits
 * for them to the model.
 */
public class RootDomModelTransaction extends DomModelTransaction
{
  public RootDomModelTransaction(DomModelImpl model, RootDomModelTransaction prevRoot)
  {
    super(model);
    // The count carries on from the previous root, so undo-stack positions stay comparable when
    // the root is replaced.
    _changeCount = prevRoot.getChangeCount() + 1;
    
    transferListeners(prevRoot);
  }
  
  public RootDomModelTransaction(DomModelImpl model)
  {
    super(model);
  }  
  
  public void fireEntireDocumentChangedEvent(Map propertyChanges)
  {
    // Flag value 31 is passed with an empty change list to report the whole document as changed.
    fireSubtreeChanged(getModel().getDocument(), 31,
      Collections.EMPTY_LIST, propertyChanges, null, false);
  }
  
  
  public UndoDomModelTransaction startUndoTransaction()
  {
    return _startUndoRedoTransaction(true);
  }
  
  public UndoDomModelTransaction startRedoTransaction()
  {
    return _startUndoRedoTransaction(false);
  }

  private UndoDomModelTransaction _startUndoRedoTransaction(boolean isUndo)
  {
    UndoDomModelTransaction child = new UndoDomModelTransaction(getModel(), this, isUndo);
    setNestedTransaction(child);
    return child;
  }

  /**
   * Root transactions can't be committed.
   */
  public DomCommitException precommit()
  {
    throw new IllegalStateException("Root transactions can't be comitted");
  }

  /**
   * Root transactions can't be committed.
   */
  public DomModelTransaction commit()
  {
    throw new IllegalStateException("Root transactions can't be comitted");
  }

  /**
   * Root transactions can't be rolled back.
   */
  public DomModelTransaction rollback()
  {
    throw new IllegalStateException("Root transactions can't be rolled back");
  }

  public String toString()
  {
    return super.toString() + "[change=" + _changeCount + "]";
  }
  
  public int getChangeCount()
  {
    return _changeCount;
  }

  protected DomModelTransaction getParent()
  {
    return null;
  }
  
  protected Node getChangeTarget()
  {
    return _changeTarget;
  }
  
  protected int getChangeFlags()
  {
    return _changeFlags;
  }
  

  /**
   * Lets the model pre-commit the changes of the given nested transaction.
   * @param nestedTransaction
   * @param changeIncrement
   * @return the model's pre-commit result, or null when changeIncrement is 0
   */
  protected DomCommitException precommitDomChanges(ChildDomModelTransaction nestedTransaction,
                                                   int changeIncrement)
  {
    // A zero increment means the nested transaction made no countable change, so there is nothing
    // to precommit.
    if(changeIncrement != 0)
    {
      List changeList = nestedTransaction.getMutationChanges();
      DomChange[] changeArr = DomChangesUndoableEditImpl.flattenDomChangeListToArray(changeList);
      return getModel().__precommitDomChanges(changeArr);
    }
    return null;
  }
  
  protected void updateChangeTarget(ChildDomModelTransaction nestedTransaction, int changeIncrement)
  {
    // Removed-subtree listeners are disposed first, so edits made while the change target is
    // applied are not reported as edits to removed subtrees.
    nestedTransaction.__disposeAllRemovedSubtreeListeners();
    _changeTarget = nestedTransaction.getChangeTarget();
    _changeFlags = nestedTransaction.getChangeFlags();

    if(changeIncrement != 0)
    { 
      _changeCount+= changeIncrement;
      // Only forward edits add to the undo stack; undo transactions have a negative increment and
      // never add an edit.
      if(changeIncrement > 0 && nestedTransaction.modifiesUndoStack())
      {
        getModel().__addEdit
        (
          new DomChangesUndoableEditImpl
          (
            getModel(),
            nestedTransaction.getDescription(),
            nestedTransaction.getMutationChanges()
          )
        );
      }
    }
  }
  
  protected void commitChild(int changeIncrement)
  {
    try
    {
      super.commitChild(changeIncrement);
    }
    finally
    {
      // forget what changes were made in that nested transaction
      _changeTarget = null;
      _changeFlags = 0;
    }
  }

  /**
   * Also create an undoable edit
   * @param mutationNode
   * @param changeFlag
   * @param changeRecord changes that were made
   * @param originalEvent original mutation event
   */
  protected void handleMutationEventHook(Node mutationNode, int changeFlag,
      ChangeRecord changeRecord, MutationEvent originalEvent)
  {
    DomChange change = changeRecord.getChange();
    // A mutation made directly at the root level, outside any nested transaction, becomes its own
    // undoable edit and counts as one change.
    getModel().__addEdit(new DomChangesUndoableEditImpl(getModel(), change));

    _changeCount++;
  }

  
  private int _changeCount;
  
  // below pertain to last changed node (or subtree)
  private transient Node _changeTarget;
  private transient int _changeFlags;
}
