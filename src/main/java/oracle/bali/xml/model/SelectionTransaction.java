package oracle.bali.xml.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.bali.share.util.IntegerUtils;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.bali.xml.share.SafePropertyChangeSupport;

/** 
 * <p>Represents a transaction that has been performed on a selection.<br />
 * 
 * <p>The purpose of this class is so that we can keep track of what was 
 * added and removed from the selection during the transaction.  This
 * means that selection change events will be fired correctly and that the
 * transaction can be committed or rolled back.  Note that a transaction may
 * have a parent transaction.  Rolling back this transaction applies the
 * inverse of the items added and removed during this transaction.</p>
 * 
 * <p>Each transaction knows how much of the add and remove lists it was
 * responsible for (this is a subsection of the entire add and remove lists
 * of the selection object).  When it is committed or rolled back, that
 * information can quickly be extracted.  Property change events are computed
 * from the difference between the snapshot state taken at the start of the
 * child transaction and the current state.</p>
 * 
 * @see Selection
 */
class SelectionTransaction
{  
  /** 
   * Constructor which takes the selection state as it was in the beginning 
   * of the transaction.  This can be used to determine property change and
   * removal events either within this transaction or for a commit.
   * 
   * @param parentTransaction The parent transaction (can be null), for nested transactions
   * @param addStartIndex The index in the Selection ADD list where this transaction starts
   * @param removeStartIndex The index in the Selection REMOVE list where this transaction starts
   * @param snapshotState A snapshot of the selection state used to track property changes
   * 
   * @see Selection
   */
  public SelectionTransaction(
    SelectionTransaction parentTransaction,
    int                  addStartIndex, 
    int                  removeStartIndex, 
    Map                  snapshotState)
  {
    // The parent link decides nesting: a transaction without a parent is the top level and can be
    // neither committed nor rolled back.
    _parentTransaction = parentTransaction;
    _addStartIndex = addStartIndex;
    _removeStartIndex = removeStartIndex;
    _snapshotState = snapshotState;
  }
  
  /** 
   * Adds a new listener to the selection state change events.<br />
   * 
   * @param listener The listener to be notified when the selection changes
   * 
   * @see SetChangeListener
   */
  public void addSelectionChangeListener(SetChangeListener listener)
  {
    // Created lazily; merging treats a null manager the same as having no listeners.
    if (_selectionChangeListeners == null)
      _selectionChangeListeners = new SafeListenerManager();
    
    _selectionChangeListeners.addListener(listener);
  }
  
  /** 
   * Removes a listener from the selection state change events.<br />
   * 
   * @param listener The listener to remove
   * 
   * @see SetChangeListener
   */
  public void removeSelectionChangeListener(SetChangeListener listener)
  {
    _selectionChangeListeners.removeListener(listener);
  }

  /**
   * Add a new listener to the selection state property change events.<br />
   * 
   * @param listener The listener to be notified when the selection state changes
   * 
   * @see java.beans.PropertyChangeListener
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    // Created lazily; property events are built only once this exists and has listeners.
    if (_propertyChangeSupport == null)
      _propertyChangeSupport = new SafePropertyChangeSupport(this);
    
    _propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a listener from the selection state property change events.<br />
   * 
   * @param listener The listener to remove
   * 
   * @see java.beans.PropertyChangeListener
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _propertyChangeSupport.removePropertyChangeListener(listener);
  }
  
  /** 
   * Notification that the selection has been cleared in this transaction.<br />
   */
  void __selectionCleared()
  {
    // On commit this flag is ORed into the parent and reset only at the top level, after the
    // events have fired.
    _cleared = true;
  }
    
  /**
   * Adds count +1 and removes count -1 per node, giving the net change. For example, a node added,
   * removed, then added again ends at +1.
   */
  private void _calculateRefCounts(
    ListIterator add, 
    ListIterator remove, 
    Map          refMap)
  {
    // The map must start empty so the counts reflect only the given ranges.
    assert (refMap != null && refMap.isEmpty());
            
    _updateRefCounts(add, 1, refMap);
    _updateRefCounts(remove, -1, refMap);    
  }
        
  private void _rollbackSelectionChanges(
    Set      selectedNodes, 
    LinkedList addNodes, 
    LinkedList removeNodes)
  {
    Map refMap = _createRefCountMap(addNodes, removeNodes);
        
    // get the subset of nodes that we are responsible for from the selection set
    List nodesAdd = addNodes.subList(_addStartIndex, addNodes.size());
    // These are views onto the shared lists, so clearing them below drops this transaction's
    // entries from the selection's lists.
    List nodesRemove = removeNodes.subList(_removeStartIndex, removeNodes.size());
    
    // calculate the reference counts
    _calculateRefCounts(nodesAdd.listIterator(), nodesRemove.listIterator(), refMap);

    //
    // now apply these changes to the selection...
    //
    
    // clear the subsection of the selection
    nodesAdd.clear();
    // The counts are computed before clearing because the views are empty afterwards.
    nodesRemove.clear();
    
    if (refMap.isEmpty())
      return;

    Iterator iter = refMap.keySet().iterator();
    while (iter.hasNext())
    {
      Object  currNode = iter.next();
      Object  refObject = refMap.get(currNode);
      int refCount = ((Number)refObject).intValue();
      // The net count per node is expected to stay within -1..1.
      assert (refCount >= -1 && refCount <= 1);
      
      // Applies the inverse: a net-removed node is put back and a net-added node is taken out. A
      // count of 0 means the changes cancelled out and nothing is done.
      if (refCount == -1)
        selectedNodes.add(currNode);
      else if (refCount == 1)
        selectedNodes.remove(currNode);
    }
  }
  
  private static void _updateRefCounts(
    ListIterator iter, 
    int          addend, 
    Map          refMap)
  {
    // Only unit steps are used, which keeps each net count within -1..1.
    assert (addend == 1 || addend == -1);
    assert(refMap != null);
    if (!iter.hasNext())
      return;
        
    // The boxed addend is shared by every node seen for the first time.
    Integer addendObject = IntegerUtils.getInteger(addend);
    while (iter.hasNext())
    {
      Object  currNode = iter.next();
      Object refObject = refMap.get(currNode);
            
      if (refObject != null)
      {
        // For example, an existing count of 1 with addend -1 becomes 0. The entry stays in the
        // map, and later passes ignore it.
        int intValue = (((Number)refObject).intValue() + addend);        
        refObject = IntegerUtils.getInteger(intValue);
      }
      else
      {
        refObject = addendObject;
      }
        
      refMap.put(currNode, refObject);
    }
  }
    
  private static void _calculateAddedAndRemovedSets(
    Map           refMap, 
    Set           setAdds,
    Set           setRemoves)
  {
    // Both output sets must be empty so they hold only the nodes from this map.
    assert (setAdds != null && setAdds.isEmpty());
    assert (setRemoves != null && setRemoves.isEmpty());
    
    if (refMap != null)    
    {
      Iterator iter = refMap.keySet().iterator();
      while (iter.hasNext())
      {
        Object  currNode = iter.next();
        Object  refObject = refMap.get(currNode);
        int refCount = ((Number)refObject).intValue();
        assert (refCount >= -1 && refCount <= 1);
        
        // Nodes with a count of 0 go into neither set.
        if (refCount == -1)
          setRemoves.add(currNode);
        else if (refCount == 1)
          setAdds.add(currNode);
      }
    }          
  }

  /** 
   * <p>Rolls back any selection state changes that took place during this transaction
   * and restores the selection's snapshot state.<br />
   * */
  public SelectionTransaction rollback(Selection selection, Set setNodes, LinkedList listAdds, LinkedList listRemoves)
  {
    // Only nested transactions can be rolled back.
    if (_parentTransaction == null)
      throw new IllegalStateException("No parent transaction to rollback");        
    
    // The node set is restored before the snapshot properties.
    _rollbackSelectionChanges(setNodes, listAdds, listRemoves);
    selection.restoreSnapshotState(_snapshotState);
    
    return _parentTransaction;
  }

  /** 
   * <p>Commits any selection state changes that took place during this transaction
   * and fires any property change events that may need to be fired.<br />
   * */
  public SelectionTransaction commit(Selection selection, LinkedList listAdds, LinkedList listRemoves)
  {
    if (_parentTransaction == null)
      throw new IllegalStateException("No parent transaction to commit");    
    
    // The child's entries stay in the shared lists, so the parent's range still covers them. They
    // are counted again when the parent commits.
    _parentTransaction._mergeChildTransactionState(selection, listAdds, listRemoves, this);
    return _parentTransaction;
  }
  
  private Map _createRefCountMap(List listAdds, List listRemoves)
  {
    // create a reference count map
    int addsCount = (listAdds.size() - _addStartIndex);
    int removesCount = (listRemoves.size() - _removeStartIndex);
    int cnt = (addsCount + removesCount);    
    // Capacity is 1.5 times the entries in range. For example, 4 adds plus 2 removes gives 9.
    Map refMap = new HashMap((int)(cnt * 1.5));
    
    return refMap;
  }
  
  private void _mergeChildTransactionState(
    Selection            selection,
    List                 listAdds,
    List                 listRemoves,
    SelectionTransaction childTransaction)
  {
    // A clear anywhere in a nested child is reported when the enclosing transaction fires its
    // events.
    _cleared |= childTransaction._cleared;
    
    // Without selection listeners, no counting is done and the shared lists are left as they are.
    if (_selectionChangeListeners != null && !_selectionChangeListeners.isEmpty())
    {
      // calculate the reference counts for the child transaction
      Map refMap = _createRefCountMap(listAdds, listRemoves);
      // Counts run from the child's start to the end of the lists, so they include anything its
      // own children committed into it.
      _calculateRefCounts(
        listAdds.listIterator(childTransaction._addStartIndex), 
        listRemoves.listIterator(childTransaction._removeStartIndex), 
        refMap);
        
      // determine which nodes were effectively added or removed since
      // the start of the child transaction.
      int setSize = (int)(refMap.size() * 1.5);
      Set nodesAdd = new HashSet(setSize);
      Set nodesRemove = new HashSet(setSize);
      _calculateAddedAndRemovedSets(refMap, nodesAdd, nodesRemove);

      // If this transaction is the topmost transaction, then clear the
      // add and remove lists of the entire selection.
      if (_parentTransaction == null)
      {
        // Everything has now been reported, so these entries must not be counted again in a later
        // round.
        listAdds.clear();
        listRemoves.clear();
      }

      // and finally fire the selection change event        
      _fireSelectionChanged(selection, nodesAdd, nodesRemove);
    }
    
    // Property changes are checked even when there are no selection listeners. They are compared
    // with the state at the start of the child.
    _firePropertyChanges(selection, childTransaction._snapshotState, _cleared);
    
    // at the top level of the transaction, clear out the flag
    if (_parentTransaction == null)
    {
      // Reset so a later top-level round does not report a clear that already happened.
      _cleared = false;
    }
  }
  
  /*
   * Notifies the property change listeners of any changes to the selection
   * state.
   */
  private void _firePropertyChanges(Selection selection, Map snapshotState, boolean cleared)
  { 
    // Only keys in the old snapshot are compared, so a key present only in the current state
    // produces no event.
    if (_propertyChangeSupport != null && _propertyChangeSupport.hasListeners())
    {
      // get the current snapshot state as a map
      Map currentState = selection.getSnapshotState(new HashMap(7));
      
      // step through all the old state properties and see where the
      // old and new values are different...
      Iterator keys = snapshotState.keySet().iterator();
      LinkedList changeEvents = new LinkedList();
      while (keys.hasNext())
      {
        Object currKey = keys.next();
        Object currValue = currentState.get(currKey);
        Object oldValue = snapshotState.get(currKey);
        // The identity test covers both values being null. Otherwise, a null on either side with a
        // non-null on the other counts as a change.
        if (currValue != oldValue && (currValue == null || !currValue.equals(oldValue)))
        {
          PropertyChangeEvent event = 
            new PropertyChangeEvent(selection, (String)currKey, oldValue, currValue);
            
          changeEvents.add(event);
        }
      }
      
      // if the selection has been cleared during this transaction, then 
      // generate an additional event:
      if (cleared)
      {
        // This event is added after the per-property events, so it is the last in the batch.
        PropertyChangeEvent clearedEvent = 
          new PropertyChangeEvent(selection, "selectionCleared", Boolean.FALSE, Boolean.TRUE);
        changeEvents.add(clearedEvent);
      }
          
      // and fire the batch of changes:
      _propertyChangeSupport.firePropertyChanges(changeEvents);
    }
  }
  
  private void _fireSelectionChanged(Selection selection, Set nodesAdd, Set nodesRemove)
  {
    assert _selectionChangeListeners != null && !_selectionChangeListeners.isEmpty();
    // No event is fired when the net change is empty.
    if ((nodesAdd != null && !nodesAdd.isEmpty()) ||
        (nodesRemove != null && !nodesRemove.isEmpty()))
    {
      // create the selection change event
      SetChangeEvent event = new SetChangeEvent(selection, nodesAdd, nodesRemove);
      
      // and notify all the listeners
      Iterator listeners = _selectionChangeListeners.iterator();
      while (listeners.hasNext())
      {
        SetChangeListener currListener = (SetChangeListener) listeners.next();
        try
        {
          currListener.setChanged(event);
        }
        catch (ThreadDeath td)
        {
          // ThreadDeath is rethrown so a thread stop is not swallowed. Any other failure is logged
          // so the remaining listeners are still notified.
          throw td;
        }
        catch (Throwable t)
        {
          selection.getModel().getLogger().log(
            Level.SEVERE,
            "Exception during selection change event firing:",
            t);
        }
      }
    }    
  }
          
  private boolean                _cleared = false;
  /**
   * These start indexes point into the selection's shared add and remove lists.
   */
  private final int              _addStartIndex;
  private final int              _removeStartIndex;
  private final Map              _snapshotState;
  private final SelectionTransaction     _parentTransaction;
  private SafeListenerManager                   _selectionChangeListeners;
  private SafePropertyChangeSupport              _propertyChangeSupport;  
}
