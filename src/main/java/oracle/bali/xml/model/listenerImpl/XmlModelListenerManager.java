package oracle.bali.xml.model.listenerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;
import oracle.javatools.buffer.ReadWriteLock;

/**
 * An XmlModelListenerManager contains the logic for delivering
 * XmlModelEvent instances to XmlModelListeners reentrantly.
 * 
 * An empty event for the model is available from {@link #getEmptyEvent()}.
 * Events are dispatched to the set of listeners using the
 * {@link #executeEventDeliveryTask(EventDeliveryTask)} method.
 * 
 * The XmlModelListenerManager acquires the model's read lock and the
 * listener lock in a consistent order.
 */
public final class XmlModelListenerManager {
  public XmlModelListenerManager(AbstractModel model, 
                                 ListenerSetChangedTask listenerSetChangedTask) {
    // The listener lock is keyed by the base model, so a manager cannot be built without one.
    if (model.getBaseModel() == null) {
      throw new IllegalStateException("Cannot create XmlModelListenerManager " + 
        "with a null base model");
    }
    _model = model;
    _listenerSetChangedTask = listenerSetChangedTask;
    _emptyEvent = new XmlModelEvent(model);
    // The empty event is prepared once here and shared by every caller of getEmptyEvent.
    _emptyEvent.prepareForDelivery();
    /* Obtain the write lock while modifying the attached listeners list.  This
     * lock is shared by all models that have the same base model.
     */
    _listenerArrayLock = getListenerArrayLock(model);
  }
  
  /**
   * Add a new, valid listener that has not yet been registered to this
   * XmlModelListenerManager's listener list.  Invalid listeners (those that
   * have already been registered) will generate an error condition.
   * 
   * @param changeListener The listener to add
   * @throws IllegalListenerStateException If the change listener is not a
   * valid listener 
   */
  public final void addModelListener(XmlModelListener changeListener) {
    if (changeListener == null) {
      throw new IllegalArgumentException("XmlModelListenerManager: Null changeListener " + 
        "passed to addModelListener");
    }

    /*
     * The model lock is only acquired once the model is fully instantiated.
     */ 
    boolean shouldAcquireModelLock = _model.isFullyInstantiated();

    /* Acquire the read lock on the entire document.  This prevents changes
     * to the document while we are adding this listener and ensures that it
     * will be notified of any changes other than this successful addition.
     */
    if (shouldAcquireModelLock) {
    // The model read lock is always taken before the listener lock, in the same order as
    // executeEventDeliveryTask, to keep lock ordering consistent.
    _model.acquireReadLock();
    }
    
    try {

      /* Obtain the write lock while modifying the attached listeners list.
       */
      _listenerArrayLock.writeLock();
      try {
  
        // Check the pending add list
        boolean throwDuplicateAdd = _pendingAddListeners.contains(changeListener);
  
        // If not found, and the listener is already attached, check for a pending removal
        if (!throwDuplicateAdd && _attachedListeners.contains(changeListener)) {
          /* If the listener is pending for removal, simply remove it from
           * the pending removal list.  Otherwise, throw an exception. */                        
           if (_pendingRemoveListeners.remove(changeListener)) {
             // Re-adding a listener that is still attached but pending removal cancels the
             // removal; no set-changed task runs because the listener never left.
             return;
           } 
           // Never found on the pending removal list: force throwing exception.  
           throwDuplicateAdd = true;
        }
        if (throwDuplicateAdd) {
          throw new IllegalListenerStateException("XmlModelListenerManager: Illegal" + 
                                                  " attempt to add duplicate listener");
        } else {
          // While delivery is in progress the attached list must not change, so the add is
          // deferred until the outermost delivery ends.
          if (isDeliveringEvents()) {
            // A listener that is not attached cannot be pending removal, so this remove normally
            // finds nothing and the listener is queued as a pending add.
            boolean inRemoveListeners = _pendingRemoveListeners.remove(changeListener);
            if (!inRemoveListeners) {
              _pendingAddListeners.add(changeListener);
            }
          } else {
            _attachedListeners.add(changeListener);
            _executeListenerSetChangedTask(Collections.singletonList(changeListener), 
                                           _EMPTY_LISTENER_LIST);
          }
        }
      } finally {
        _listenerArrayLock.writeUnlock();
      }
    } finally {
      if (shouldAcquireModelLock) {
      _model.releaseReadLock();
      }     
    }
  }
  
  /**
   * Remove an attached listener that is currently registered to this
   * XmlModelListenerManager's listener list.  If a changeListener is
   * attempted to be removed that is not present in the list of attached
   * listeners, an error will be thrown.
   * 
   * @param changeListener The listener to remove
   * @throws IllegalListenerStateException If the change listener is not an
   * attached listener
   */
  public final void removeModelListener(XmlModelListener changeListener) {
    if (changeListener == null) {
      throw new IllegalArgumentException("XmlModelListenerManager: Null changeListener " + 
        "passed to removeModelListener");
    }

    /*
     * The model lock is only acquired once the model is fully instantiated.
     */ 
    boolean shouldAcquireModelLock = _model.isFullyInstantiated();

    /* Acquire the read lock on the entire document.  This prevents changes
     * to the document while we are removing this listener from other 
     * threads and ensures that it will be notified of any changes other 
     * than this successful removal.
     */
    if (shouldAcquireModelLock) {
    _model.acquireReadLock();
    }
    
    try {
    
      /* Obtain the write lock while modifying the attached listeners list.
       */
      _listenerArrayLock.writeLock();
      try {
        // A listener still pending addition is simply dropped; otherwise it
        // is removed now, or deferred while events are being delivered
        boolean removed = _pendingAddListeners.remove(changeListener);
        if (!removed) {
          if (isDeliveringEvents()) {
            // The listener stays in the attached list during delivery; it is only removed when
            // pending changes are processed after the outermost delivery.
            removed = _attachedListeners.contains(changeListener);
            if (removed) {
              _pendingRemoveListeners.add(changeListener);
            }
          } else {
            removed = _attachedListeners.remove(changeListener);
            if (removed) {
              _executeListenerSetChangedTask(_EMPTY_LISTENER_LIST, 
                                             Collections.singletonList(changeListener));
            }
          }
          // Removing a listener that is already pending removal succeeds again without error,
          // because contains still finds it among the attached listeners.
          if (!removed) {
            throw new IllegalListenerStateException("Listener " +
                                                    changeListener +
                                                    " was never registered on " +
                                                    this);
          }
        }
      } finally {
        _listenerArrayLock.writeUnlock();
      }
    } finally {
      if (shouldAcquireModelLock) {
      _model.releaseReadLock();
      }
    }  
  }
  
  /**
   * Execute the provided {@link EventDeliveryTask}.
   * <p>
   * First, a read lock on the XmlModel is acquired.
   * <p>
   * Next, a write lock on the listener array is acquired,
   * ensuring that no other modifications can occur while the
   * {@link EventDeliveryTask#execute(List, List, List)} method is
   * executing.  
   * <p>
   * The
   * {@link EventDeliveryTask#execute(List, List, List)} method is 
   * then executed with the lists of attached, pending add, and pending
   * remove listeners.  If the EventDeliveryTask has nested modifications to the
   * change listener set, these modifications are recorded as pending.
   * <p>
   * After the outermost dispatch has finished, pending modifications are
   * processed and reported to the {@link ListenerSetChangedTask}.
   * <p>
   * Finally, the write lock is released, and then the read lock is
   * released, and then the call completes.
   * 
   * @param task
   */
  public final void executeEventDeliveryTask(EventDeliveryTask task) {
     /* Instructions in this block could result in additional lock acquisition; 
      * however, the lock ordering is consistent so no deadlock will occur. 
      */
     _model.acquireReadLock();
      try {
  
      _listenerArrayLock.writeLock();
      try {
        // Nesting counts reentrant deliveries on this thread while the write lock is held; pending
        // changes are applied only when the count returns to 0.
        _eventDeliveryNesting++;
        try {
          task.execute(_unmodifiableAttachedListeners, 
                      _unmodifiablePendingAddListeners, 
                      _unmodifiablePendingRemoveListeners);
        } finally {
          // The count is decremented in a finally block so a failing task cannot leave the manager
          // stuck in delivering mode.
          _eventDeliveryNesting--;
        }
        if (_eventDeliveryNesting == 0) {
          // If the task throws, this step is skipped and pending changes wait until the next
          // outermost delivery completes.
          _processPendingListenerChanges();
        }
      } finally {
        _listenerArrayLock.writeUnlock();
      }
      } finally {
        _model.releaseReadLock();
      }
  }

  /**
   * Returns true if events are currently being delivered
   * @return true if events are currently being delivered
   */
  public final boolean isDeliveringEvents() {
    return _eventDeliveryNesting > 0;
  }
  
  public XmlModelEvent getEmptyEvent() {
    return _emptyEvent;
  }

  /**
   * Adds are applied before removes, so a listener that is in both lists ends up detached.
   */
  private void _processPendingListenerChanges() {
    if (_pendingAddListeners.isEmpty() && _pendingRemoveListeners.isEmpty()) {
      return;
    }
    List<XmlModelListener> newlyAttachedListeners = new ArrayList<XmlModelListener>(_pendingAddListeners);
    _pendingAddListeners.clear();
    _attachedListeners.addAll(newlyAttachedListeners);
    List<XmlModelListener> newlyDetachedListeners = new ArrayList<XmlModelListener>(_pendingRemoveListeners);
    _pendingRemoveListeners.clear();
    _attachedListeners.removeAll(newlyDetachedListeners);
    // Deliver notification of the listener changes
    _executeListenerSetChangedTask(newlyAttachedListeners, newlyDetachedListeners);
  }

  private void _executeListenerSetChangedTask(List<XmlModelListener> newlyAttachedListeners, 
                                              List<XmlModelListener> newlyDetachedListeners) {
    // Raising the nesting count during the set-changed task makes any listener change it causes
    // become pending instead of altering the lists.
    _eventDeliveryNesting++;
    try {
      _listenerSetChangedTask.execute(newlyAttachedListeners, newlyDetachedListeners);
    } finally {
      _eventDeliveryNesting--;
    }
    
    if (_eventDeliveryNesting == 0) {
      // Changes queued by the set-changed task are applied here, which may trigger a further
      // set-changed task until no changes remain pending.
      _processPendingListenerChanges();
    }
  }
  
  /**
   * Every model that shares a base model gets the same lock, so their listener lists are guarded
   * together.
   */
  private static final ReadWriteLock getListenerArrayLock(AbstractModel model) {
    ReadWriteLock baseModelListenerLock = null;
    synchronized(_sModelToLockMapLock) {
      // The map holds its keys weakly, so the lock entry can disappear once the base model is no
      // longer referenced; a later call then creates a new lock.
      baseModelListenerLock = _sModelToLockMap.get(model.getBaseModel());
      if (baseModelListenerLock == null) {
        baseModelListenerLock = new ReadWriteLock();
        _sModelToLockMap.put(model.getBaseModel(), baseModelListenerLock);
      }
    }
    return baseModelListenerLock;
  }

  /**
   * Executes the runnable while holding the model's read lock and the
   * listener lock.
   * @param model
   * @param runnable
   */
  public static final void runUnderListenerLock(AbstractModel model, Runnable runnable) {
    ReadWriteLock listenerArrayLock = getListenerArrayLock(model);
    // The model read lock is taken before the listener lock, the same order the instance methods
    // use.
    model.acquireReadLock();
    try {
      listenerArrayLock.writeLock();
      try {
        runnable.run();
      } finally {
        listenerArrayLock.writeUnlock();
      }
    } finally {
      model.releaseReadLock();
    }
  }
   
  private static final List<XmlModelListener> _EMPTY_LISTENER_LIST = Collections.emptyList();
  
  /**
   * Write lock for the various listener lists.
   */
  private final ReadWriteLock _listenerArrayLock;
  
  /**
   * A top-level static lock for the listener array lock map
   */  
  private final static Object _sModelToLockMapLock = new Object();
  
  /**
   * A map of base model -> listener array lock
   */
  private static Map<XmlModel, ReadWriteLock> _sModelToLockMap = new WeakHashMap<XmlModel, ReadWriteLock>(15);
  
  /**
   * An ArrayList of the currently attached listeners
   */
  private final ArrayList<XmlModelListener> _attachedListeners = new ArrayList<XmlModelListener>();
  
  /**
   * An unmodifiable view of _attachedListeners
   */
  private final List<XmlModelListener> _unmodifiableAttachedListeners = Collections.unmodifiableList(_attachedListeners);
  
  /**
   * An ArrayList of pending listeners to be added once event delivery finishes
   */
  private final ArrayList<XmlModelListener> _pendingAddListeners = new ArrayList<XmlModelListener>();
  
  /**
   * An unmodifiable view of _pendingAddListeners
   */
  private final List<XmlModelListener> _unmodifiablePendingAddListeners =  Collections.unmodifiableList(_pendingAddListeners);
  
  /**
   * An ArrayList of pending listeners to be removed once event delivery finishes
   */
  private final ArrayList<XmlModelListener> _pendingRemoveListeners = new ArrayList<XmlModelListener>();
  
  /**
   * An unmodifiable view of _pendingRemoveListeners
   */
  private final List<XmlModelListener> _unmodifiablePendingRemoveListeners =  Collections.unmodifiableList(_pendingRemoveListeners);
  
  /**
   * The model whose listeners are managed
   */
  private final AbstractModel _model;
  
  /**
   * The empty model event for the model
   */
  private final XmlModelEvent _emptyEvent;
  
  /**
   * The task that will execute when the set of model listeners is changed.  This task
   * runs with the listener lock held, so it should not acquire any locks in order
   * to avoid deadlock.
   */
  private final ListenerSetChangedTask _listenerSetChangedTask;
  
  /**
   * A variable incremented during nested dispatch cycles
   */
  private volatile int _eventDeliveryNesting = 0;
}
