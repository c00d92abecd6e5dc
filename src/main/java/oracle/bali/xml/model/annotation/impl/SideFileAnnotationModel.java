package oracle.bali.xml.model.annotation.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.model.PrecommitOptions;
import oracle.bali.xml.model.PrecommitResults;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;
import oracle.bali.xml.model.annotation.AnnotationCommitException;
import oracle.bali.xml.model.annotation.AnnotationModel;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.share.WeakListenerProxy;

/**
 * Annotation model whose annotations live in a separate side file model; locking, transactions and
 * read-only state are all delegated to that model.
 */
public abstract class SideFileAnnotationModel
  extends AnnotationModel
{

  /**
   *  Creates a new <code>SideFileAnnotationModel</code> wrapping an annotation in a side file.
   *
   *  @param instanceContext the instance <code>XmlContext</code>
   *  @param sideFileContext the side file <code>XmlContext</code>
   *
   *  @throws IllegalArgumentException Thrown if passed a null value for sideFileContext
   */

  public SideFileAnnotationModel(XmlContext instanceContext, XmlContext sideFileContext)
  {
    super(instanceContext);

    // Checked after the super call, since that must come first; a null side file context would
    // fail later on every delegated call.
    if (sideFileContext == null)
    {
      throw new IllegalArgumentException("SideFileAnnotationModel: Passed null side file XmlModel");
    }
    _attachToSideFileContext(sideFileContext);
  }


  /** {@inheritDoc} */
  @Override
  public void acquireReadLock()
  {
    this.getSideFileModel().acquireReadLock();
  }

  
  /** {@inheritDoc} */
  @Override
  public void releaseReadLock()
  {
    this.getSideFileModel().releaseReadLock();
  }


  /** {@inheritDoc} */
  @Override
  public void acquireWriteLock()
  {
    // Write locks go to the DOM model while read locks go to the XmlModel itself, so acquire and
    // release must use the same pair.
    this.getSideFileModel().getDomModel().acquireWriteLock();
  }
  

  /** {@inheritDoc} */
  @Override
  public void releaseWriteLock()
  {
    this.getSideFileModel().getDomModel().releaseWriteLock();
  }


  /** {@inheritDoc} */
  @Override
  public void startTransaction(TransactionOptions transOptions)
  {
    this.getSideFileModel().startTransaction(transOptions);
  }
  
  
  /** {@inheritDoc} */
  @Override
  public AnnotationCommitException precommitTransaction(PrecommitOptions options)
  {
    XmlModel model = this.getSideFileModel();
    // Precommit runs through the side file context against the side file model, not through the
    // instance context.
    PrecommitResults precommitResults = this.getSideFileContext().precommitTransaction(model, options);

    // On failure the fatal exception is chained into the returned exception; null means success.
    if (!precommitResults.precommitSucceeded())
    {
      // The SideFileAnnotationModel's side file IS a part of the SideFileContext,
      // so we check the results for the side file model.
      
      XmlCommitException fatalException = precommitResults.getFatalException();
      return new AnnotationCommitException
        (this, "SideFileAnnotationModel: Side File PrecommitTransaction Failed (See Chained XmlCommitException)",
         fatalException);
    }
    
    return null; // Success, return null.
  }
  

  /** {@inheritDoc} */
  @Override
  public boolean commitTransaction(TransactionToken token)
  {
    // Set before any work so listener callbacks fired during the commit see ownCommitInProgress as
    // true; cleared in finally even when the commit throws.
    _inCommitPhase = true;
    boolean stillValid = true;    // assume event stays valid, may be reset below
    try
    {
      // With a null token the commit proceeds without installing a token or adding an undo entry.
      if (token != null)
      {
          // Install the token on the side file context.
          getSideFileContext().setTransactionToken(token);

          // When only the side file changed, a no-op edit under the same token name still gives
          // the instance context an undo step to pair with the side file change.
          if (getSideFileModel().getDomModel().getChangeTarget() != null &&
              getInstanceModel().getDomModel().getChangeTarget() == null) {
              // The side file is dirty, but the instance file is not, so add a
              // "noop" undoable edit to the instance context.
              getInstanceContext().addNoOpUndoableEdit(token.getName());
          }
      }

      // Passes false to the side file model's commit; its result becomes this method's return
      // value.
      stillValid = getSideFileModel().commitTransaction(false);
    }
    
    catch (Throwable t)
    {
      // Any failure rolls back the side file transaction and is logged rather than rethrown, so
      // callers only see the return value.
      stillValid = false;
      getSideFileModel().rollbackTransaction();
      getLogger().log
        (Level.SEVERE, "Unexpected Throwable Caught During SideFileAnnotationModel.commitTransaction()", t);
    }
    
    finally
    {
      _inCommitPhase = false;
    }
    
    // False when an exception was caught, because the side file transaction was rolled back.
    return stillValid;  
  }
  

  /** {@inheritDoc} */
  @Override
  public void rollbackTransaction()
  {
    this.getSideFileModel().rollbackTransaction();
  }

  
  /** {@inheritDoc} */
  @Override
  public boolean isReadOnly()
  {
    return this.getSideFileModel().isReadOnly();
  }


  /**
   *  Utility method to return the side file context on which this side file
   *  annotation model depends.
   *
   *  @return The side file <code>XmlContext</code> under consideration.
   */

  public final XmlContext getSideFileContext()
  {
    return _sideFileContext;
  }


  /**
   *  Utility method to return the side file model on which this side file
   *  annotation model depends.
   *
   *  @return The side file <code>XmlModel</code> under consideration.
   */

  protected final XmlModel getSideFileModel()
  {
    // Read through the context on every call, so it follows a replaced side file context.
    return _sideFileContext.getModel();
  }


  /**
   *  Returns the logger for instances of <code>SideFileAnnotationModel</code>.
   *
   *  @return The shared <code>Logger</code>.
   */

  protected final Logger getLogger()
  {
    // The logger is static but named after the class of the first instance that asks, so
    // subclasses share whichever name comes first; the unsynchronized lazy creation can run more
    // than once.
    if (_sLogger == null)
    {
      _sLogger = Logger.getLogger(this.getClass().getCanonicalName());
    }
    return _sLogger;
  }


  /**
   *  Utility method called by the internal <code>SideFileModelListener</code> to filter the
   *  side file <code>XmlModelEvents</code> for <code>SideFileAnnotationModel</code> specific
   *  information. The implementation in <code>SideFileAnnotationModel</code> simply returns
   *  the value of <code>XmlModelEvent.isDomTreeChanged()</code>. Subclasses may wish to
   *  override this method so that a non-structural modification to the side file model
   *  changes annotations.
   *
   *  @param sideFileEvent The side file <code>XmlModelEvent</code>
   *
   *  @return <code>true</code> if the DOM tree of the sideFileModel changed.
   */

  protected boolean containsAnnotationChanges(XmlModelEvent sideFileEvent)
  {
    return sideFileEvent.isDomTreeChanged(); 
  }

  
  /**
   *  Responds to changes in the side file <code>XmlModel</code> that affect annotations.
   *  The base implementation does nothing. Subclasses may override this when a change
   *  in the side file <code>XmlModel</code> has additional <code>AnnotationModel</code> effects.
   *
   *  @param sideFileEvent The side file <code>XmlModelEvent</code>
   *  @param ownCommitInProgress <code>true</code> if this model is currently in the commit phase of
   *                             a transaction, <code>false</code> otherwise.
   */

  protected void handleSideFileXmlModelChange(XmlModelEvent sideFileEvent, boolean ownCommitInProgress)
  {
    // No Op
  }
  
  
  /**
   *  Replaces the side file <code>XmlContext</code> for the <code>SideFileAnnotationModel</code>
   *  with a new context object and attaches a new listener to its model.
   *
   */
  
  protected void replaceSideFileXmlContext(XmlContext newSideFileContext)
  {
    // Attaches a new listener to the new context; the old listener is not detached here.
    _attachToSideFileContext(newSideFileContext);
  }


  /**
   *  Attaches the <code>SideFileAnnotationModel</code> to the specified side file context.
   *
   *  @param newSideFileContext The incoming side file <code>XmlContext</code>
   */

  private void _attachToSideFileContext(XmlContext newSideFileContext)
  {
     _sideFileContext = newSideFileContext;

      // A strong reference to the listener is kept in a field so that it stays alive while only
      // the weak proxy is registered with the model.
      _sideFileListener = new SideFileModelListener();
      // The model holds only the weak proxy, so listener registration does not by itself keep this
      // annotation model alive.
      _sideFileListenerWeakProxy =
               (XmlModelListener) WeakListenerProxy.create(XmlModelListener.class, _sideFileListener, XmlModel.class,
                                                           _sideFileContext.getModel(), null);
      _sideFileContext.getModel().addModelListener(_sideFileListenerWeakProxy);
  }

  
  /**
   *  Listens to the side file <code>XmlModel</code> to keep the annotation model in sync
   *  with the side file.
   */

  private class SideFileModelListener
    extends XmlModelAdapter
  {

    /**
     * Runs during the side file model's invalidate phase and passes the commit flag so subclasses
     * can tell their own commits from outside edits.
     */
    @Override
    public void invalidate(XmlModelEvent thisEvent)
    {
      if (SideFileAnnotationModel.this.containsAnnotationChanges(thisEvent))
      {
        SideFileAnnotationModel.this.handleSideFileXmlModelChange
          (thisEvent, SideFileAnnotationModel.this._inCommitPhase);
      }
    }

    
    /**
     * Listeners are notified only when the side file change counts as an annotation change.
     */
    @Override
    public void modelChanged(XmlModelEvent thisEvent)
    {
      if (SideFileAnnotationModel.this.containsAnnotationChanges(thisEvent))
      {
        SideFileAnnotationModel.this.fireAnnotationModelChangedEvent();
      }
    }
  }


  private static Logger _sLogger = null;


  private XmlContext _sideFileContext;
  private XmlModelListener _sideFileListener;
  private XmlModelListener _sideFileListenerWeakProxy;
  /**
   * Volatile because it is read from listener callbacks, which may run on another thread.
   */
  private volatile boolean _inCommitPhase = false;
}
