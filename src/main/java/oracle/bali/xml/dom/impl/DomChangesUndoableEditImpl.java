package oracle.bali.xml.dom.impl;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomModelHolder;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangesUndoableEdit;
import oracle.javatools.logging.LogUtils;

class DomChangesUndoableEditImpl extends DomChangesUndoableEdit
  implements DomModelHolder
{
  public DomChangesUndoableEditImpl(DomModelImpl model,
                                    String description,
                                    List changeInfos)
  {
    // Nested change lists are flattened into one array in execution order before the superclass
    // stores them.
    this(flattenDomChangeListToArray(changeInfos), model, description);
  }
  
  
  /**
   * Creates an undoable/redoable event for an out-of-transaction single change.
   * 
   * @param model
   * @param outOfTransactionChange
   */
    public DomChangesUndoableEditImpl(DomModelImpl model,
                                      DomChange outOfTransactionChange)
  {
    this(new DomChange[]{ outOfTransactionChange },
         model, _createDescription(model, outOfTransactionChange));
  }


  private DomChangesUndoableEditImpl(DomChange[] changeInfos,
                                     DomModelImpl model, 
                                     String description)
  {
    super(changeInfos);
    
    _description = description;
    // The edit is mergeable only if the model currently allows merging and every adjacent pair of
    // changes can merge.
    _allowAddEdit = model.__getCurrentUndoableEditMergable() &&
                    _allChangesCanMergeTogether();
    _modelRef = model.getDomModelReference();
  }

  
  /**
   * Answer who wants me.
   * @return See above.
   */
  public DomModel getDomModel()
  {
    return _getModel();
  }


  public void undo() throws CannotUndoException
  {
    DomModelImpl model = _getModel();
    if (model != null)
    {
      model.acquireWriteLock();
      try
      {
        model.handleUndoOccuredPreHook(this);
        super.undo();                // be a good customer to super ChangesEdit
        model.startUndoTransaction();
        try
        {
          // Undo replays the changes in reverse inside its own transaction, so any listeners see
          // it as one committed unit.
          processChangesInReverse(model.__getUndoHandler());
          model.handleUndoOccuredPostHook(this);
          model.commitTransaction();
        }
        catch (Throwable t)
        {
          _catchInUndoRedo(t, "undo", model);
        }
      }
      finally
      {
        model.releaseWriteLock();
      }
    }
    else
      // we aren't attached to a model, fake it better then we can
      super.undo();
    // After one undo, this edit no longer absorbs later edits, so a redo cannot pick up unrelated
    // changes.
    _allowAddEdit = false;
  }

  
  public void redo() throws CannotRedoException
  {
    DomModelImpl model = _getModel();
    if (model != null)
    {
      model.acquireWriteLock();
      try
      {
        model.handleRedoOccuredPreHook(this);
        super.redo();                // be a good customer to super ChangesEdit
        model.startRedoTransaction();
        try
        {
          processChanges(model.__getRedoHandler());
          model.handleRedoOccuredPostHook(this);
          model.commitTransaction();
        }
        catch (Throwable t)
        {
          _catchInUndoRedo(t, "redo", model);
        }
      }
      finally
      {
        model.releaseWriteLock();
      }
    }
    else
      // we aren't attached to a model, fake it until we can
      super.redo();
  }


  /**
   * Answer the description of this edit.
   * 
   * @return See above.
   */
  public String getPresentationName()
  {
    return _description;
  }
  
  
  /**
   * Answer the changes as a flat array.  The incoming list is
   * a list of ChangeRecord, possibly containing nested lists.
   * 
   * @param l See above.
   * @return See above.
   */
  public static DomChange[] flattenDomChangeListToArray(List l)
  {
    // Two passes, one to count and one to fill, so the array is sized exactly; for example, [r1,
    // [r2, r3]] gives length 3.
    int size = _countItems(l);
    DomChange[] changes = new DomChange[size];
    int nextIdx = 0;
    _addItems(l, changes, nextIdx);
    return changes;
  }


  protected boolean canAddEdit(DomChangesUndoableEdit other)
  {
    DomChangesUndoableEditImpl o = ((DomChangesUndoableEditImpl)other);
    if (!_allowAddEdit || !o._allowAddEdit)
      return false;
    DomModelImpl model = _getModel();
    // The model is held by a Reference; once it is cleared, get returns null and merging is
    // refused.
    DomModelImpl oModel = o._getModel(); // defunct ptr means differs
    return (model != null && model == oModel) ?
                             super.canAddEdit(other) : false;
  }

  
  private DomModelImpl _getModel()
  {
    return (DomModelImpl)_modelRef.get();
  }


  // Reference to the model for which I am the UndoableEdit.
  private final Reference _modelRef;

  private final String _description;
  
  // Whether this edit may be merged with other edits; cleared on undo.
  private boolean _allowAddEdit;
  
  
  // Recursively moves the changes of a list of ChangeRecord, possibly
  // containing nested lists, into an array of DomChange, iterating the list
  // in-order. Returns the next free index, to aid recursion.
  private static int _addItems(List l, DomChange[] changes, int nextIdx)
  {
    Iterator itor = l.iterator();
    while (itor.hasNext())
    {
      Object next = itor.next();
      if (next instanceof List)
        nextIdx = _addItems((List)next, changes, nextIdx);
      else
      {
        changes[nextIdx] = ((ChangeRecord)next).getChange();
        nextIdx++;
      }
    }
    return nextIdx;
  }
  
  
  // Counts entries in a collection of ChangeInfos, within list.
  // (could be a list-of-list of ChangeRecords)
  private static int _countItems(List l)
  {
    int size = 0;
    Iterator itor = l.iterator();
    while (itor.hasNext())
    {
      Object next = itor.next();
      if (next instanceof List)
        size += _countItems((List)next);
      else 
        size++;
    }
    return size;
  }


  /* Catch-process method for undo or redo.
   */
  private void _catchInUndoRedo(Throwable t, String which, 
                                DomModelImpl model)
  {
    LogUtils.log(model.getLogger(), Level.SEVERE,
         "Exception in {0} of transaction {1} on {2}", 
         new Object[]{ which, getPresentationName(), model}, t);
    // The failed undo or redo transaction is rolled back before rethrowing; checked throwables are
    // logged and swallowed.
    model.rollbackTransaction();
    if (t instanceof Error)
      throw (Error)t;
    if (t instanceof RuntimeException)
      throw (RuntimeException)t;
  }


  // Answer whether all the changes in this undoable edit are able to be
  // merged with each other individually.
  private boolean _allChangesCanMergeTogether()
  {
    int count = getChangeCount();
    // An empty edit is never mergeable; a single change is mergeable on its own.
    if (count == 0)
      return false;
    if (count > 1)
    {
      DomChange prior = getChange(0);
      for (int i=1;i<count;i++)
      {
        DomChange now = getChange(i);
        if (!prior.canMergeWith(now))
          return false;
       prior = now;
      }
    }
    return true;
  }
  
  
  // Produces the default description for the UndoableEdit I make when
  // there is a 'loose-cannon' change happening -- when a change
  // that isn't tracked by Undo/Redo happens.
  private static String _createDescription(DomModelImpl model,
                                           DomChange change)
  {
    return model.getContext().getTranslatedString
      ("DOM_MODEL.OUT_OF_TRANSACTION_CHANGE");
  }
  
  
}
