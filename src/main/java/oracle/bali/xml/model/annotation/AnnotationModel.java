package oracle.bali.xml.model.annotation;

import java.util.Iterator;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.model.PrecommitOptions;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.share.SafeListenerManager;
import oracle.bali.xml.share.TransactionToken;

import org.w3c.dom.Node;

/**
 * This class represents the annotation model within a specific
 * {@link oracle.bali.xml.model.XmlContext}, providing an
 * {@link AnnotationProvider} per node and notifying listeners of changes.
 */
public abstract class AnnotationModel
{
  //---------------------
  //
  // Public Methods
  //
  //---------------------

  /**
   * Returns the annotation provider for the specified node.
   */
  public abstract AnnotationProvider getAnnotationProvider(Node node);

  //---------------------
  //
  // Public Lock Control Methods
  //
  //---------------------

  /**
   * Acquires a lock on this AnnotationModel for a read operation.
   * 
   * @see #releaseReadLock 
   */
  public abstract void acquireReadLock();

  /**
   * Releases this thread's lock on this AnnotationModel that was 
   * acquired for a read operation.
   * 
   * @see #acquireReadLock 
   */
  public abstract void releaseReadLock();

  /**
   * Acquires a lock on this AnnotationModel for a write operation.
   * 
   * @see #releaseWriteLock 
   */
  public abstract void acquireWriteLock();


  /**
   * Releases this thread's lock on this AnnotationModel that was 
   * acquired for a write operation.
   * 
   * @see #acquireWriteLock 
   */
  public abstract void releaseWriteLock();

  /**
   * Starts an annotation model transaction.  This prepares the instance
   * model for a series of changes, such as modifying a set of annotations.
   */
  public abstract void startTransaction(TransactionOptions options);
  
  /**
   * Precommits a transaction.  This is an intermediate state between
   * instance model changes and guaranteed application of changes
   * to the instance model.
   */
  public abstract AnnotationCommitException
    precommitTransaction(PrecommitOptions options);

  /**
   * Commits a transaction.  Changes to the document which were made
   * during the transaction will be reflected in the text.  Under
   * normal circumstances this method should <b>never</b> throw an
   * exception.
   */
  public abstract boolean commitTransaction(TransactionToken token);
    
  /**
   * Abandons a transaction.  Changes to the document which were made
   * during the transaction will be discarded.
   */
  public abstract void rollbackTransaction();

  // identify whether model is read-only
  public boolean isReadOnly()
  {
    // Read-only state comes entirely from the instance XmlModel. Subclasses may override this.
    return getInstanceModel().isReadOnly();
  }

  // add listener
  public final void addModelListener(AnnotationModelListener l)
  {
    _listenerManager.addListener(l);
  }
  // remove listener
  public final void removeModelListener(AnnotationModelListener l)
  {
    _listenerManager.removeListener(l);
  }
  
  /**
   * Frees any resources held by this model but no longer needed.
   * Implementing subclasses of the {@link AnnotationModel}
   * class should extend the {@link #disposeImpl} method.
   */
  public final void dispose()
  {
    // The flag is set before disposeImpl runs, so pending threaded deliveries see the disposal and
    // skip.
    _isDisposed = true;
    // Subclass cleanup runs before listeners hear of the disposal.
    disposeImpl();
    // Tell the world we've gone away
    fireAnnotationModelDisposedEvent();
  }


  //--------------------------------------------------------------------------
  // Protected methods
  //--------------------------------------------------------------------------

  /**
   * Frees any resources held by this model but no longer needed.
   */
  protected void disposeImpl()
  {
  }
  
  //
  // Constructor
  //
  protected AnnotationModel(XmlContext instanceContext)
  {
    if (instanceContext == null)
    {
      // An XmlContext is required; getInstanceModel and isReadOnly rely on it being non-null.
      throw new IllegalArgumentException(
        "AnnotationModel constructor passed null XmlModel");
    }

    _instanceContext = instanceContext;
  }


  /**
   * Returns the XmlContext containing this AnnotationModel.
   */
  protected final XmlContext getInstanceContext()
  {
    return _instanceContext;
  }

  /**
   * Returns the containing AnnotationModel's XmlModel.
   */
  protected final XmlModel getInstanceModel()
  {
    // Resolved through the context on every call rather than stored here.
    return _instanceContext.getModel();
  }

  /**
   * Fires an event to all listeners registered with this AnnotationModel
   * to notify them that this AnnotationModel has changed.
   */
  protected final void fireAnnotationModelChangedEvent()
  {
    _fireAnnotationModelChangedEvent(new AnnotationModelEvent(this,
                                                      AnnotationModelEvent.MODEL_CHANGED_TYPE));
  }

  /**
   * Fires an event to all listeners registered with this AnnotationModel
   * to notify them that this AnnotationModel has been disposed.
   */
  protected final void fireAnnotationModelDisposedEvent()
  {
    _fireAnnotationModelDisposedEvent(new AnnotationModelEvent(this,
                                                       AnnotationModelEvent.MODEL_DISPOSED_TYPE));
  }

  /**
   * Fires an event to all listeners registered with this AnnotationModel
   * of the specified type.
   * @param e the event to notify the listeners about.
   */
  protected final void fireAnnotationModelEvent(AnnotationModelEvent e)
  {
    // Only the two known types are accepted; any other type code throws.
    if (e.isModelChanged())
    {
      // Model has changed
      _fireAnnotationModelChangedEvent(e);
    }
    else
    {
      if (e.isModelDisposed())
      {
        // Model instance has been disposed
        _fireAnnotationModelDisposedEvent(e);
      }
      else
        throw new IllegalArgumentException("Unknown AnnotationModelEvent Type");
    }
  }

  //--------------------------------------------------------------------------
  // Private methods
  //--------------------------------------------------------------------------

  /**
   * Fires the model changed message.
   * <p>
   * If the instance DOM is currently held for writing (lock status 2),
   * listeners are notified immediately; otherwise delivery happens on
   * a separate thread which acquires the DOM and model write locks.
   */
  private void _fireAnnotationModelChangedEvent(AnnotationModelEvent e)
  {
    DomModel instanceDomModel =
             getInstanceModel().getDomModel();
    // Under this status listeners run on the calling thread. Under any other status the event is
    // handed to a new thread.
    if ( instanceDomModel.getLockStatus() != 
                             2 )
    {
      _deliverModelChangedThreaded(e);
    }
    else
    {
      _deliverModelChangedImmediate(e);
    }
  }

  /**
   * Delivers a model changed notification to all listeners on the
   * calling thread.
   */
  private void _deliverModelChangedImmediate
                     (AnnotationModelEvent e)
  {
    // Runs on the current thread without taking locks; the caller is responsible for locking.
    Iterator iter = _listenerManager.iterator();
    while (iter.hasNext())
    {
      AnnotationModelListener listener =
          (AnnotationModelListener)iter.next();

      listener.annotationModelChanged(e);
    }
  }

  /**
   * Delivers the model change notification via a thread.
   */
    private void _deliverModelChangedThreaded(final AnnotationModelEvent e)
    {
      // A new thread is started for each event, so ordering between several queued events is not
      // guaranteed.
      Thread t =
        new Thread("AnnotationModelEvent delivery thread for " + this)
      {
        public void run()
        {
          // Skip delivery if the model was disposed meanwhile
          if ( !_isDisposed )
          {
            DomModel instanceDomModel =
                     getInstanceModel().getDomModel();
            // The DOM write lock is taken before the model write lock. Taking them in the other
            // order elsewhere could deadlock.
            instanceDomModel.acquireWriteLock();
            try
            {
              // Re-check for disposal after acquiring the lock
              if ( !_isDisposed )
              {

                // Listeners therefore run while both write locks are held.
                AnnotationModel.this.acquireWriteLock();
                try
                {
                  // Re-check for disposal after acquiring the lock
                  if ( !_isDisposed )
                  {
                    _deliverModelChangedImmediate(e);
                  }
                }
                finally
                {
                  AnnotationModel.this.releaseWriteLock();
                }
              }
            }
            finally
            {
              // Released last, which mirrors the acquisition order.
              instanceDomModel.releaseWriteLock();
            }
          }
      }
    };
    // Maximum priority keeps the delay before listeners see the change short.
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }
  
  /**
   * Fires a model disposed message to all listeners.
   */
  private void _fireAnnotationModelDisposedEvent(AnnotationModelEvent e)
  {
    // Disposal events are always delivered on the calling thread, with no lock handling.
    Iterator iter = _listenerManager.iterator();
    while (iter.hasNext())
    {
      AnnotationModelListener listener =
          (AnnotationModelListener)iter.next();
      listener.annotationModelDisposed(e);
    }
  }
  
  //---------------------
  // 
  // Private Instance Variables
  // 
  //---------------------

  private final SafeListenerManager _listenerManager =
   new SafeListenerManager();
  
  private final XmlContext _instanceContext;
  /**
   * This field is written by dispose and read by delivery threads. It is not volatile, so a
   * delivery thread may not see the write at once.
   */
  private boolean _isDisposed = false;
}
