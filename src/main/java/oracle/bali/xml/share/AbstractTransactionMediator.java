package oracle.bali.xml.share;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.UndoableEdit;

import oracle.javatools.logging.LogUtils;

/**
 * AbstractTransactionMediator is an abstract superclass that implements the
 * transaction methods in a standard way, buffering edits per token and
 * delegating their delivery to subclasses.
 */
public abstract class AbstractTransactionMediator
{

  public AbstractTransactionMediator()
  {
  }

  /**
   * Creates a transaction token for use with this edit mediator.
   */
  public final TransactionToken createToken()
  {
    return new TransactionTokenImpl();
  }

  /**
   * Instructs the edit mediator to commit all buffered edits associated with the
   * given token.
   * @param token The token representing which edits to commit.
   */
  public final void commitTransaction(
    TransactionToken token)
  {
    // A token flagged for abort is rolled back even when commit is called, and its edits are never
    // delivered.
    if (token != null && token.isAbortOnCompletion())
    {
      // if we're flagged for rollback, go ahead and do that, no matter
      // what the user told us to do.
      rollbackTransaction(token);

      return;
    }

    // Removing the info also marks the token dispatched, so adding more edits to it afterwards
    // throws IllegalStateException.
    Info info = _getAndRemoveInfo(token);

    _txnLog("commit", token, info);

    // A null or unknown token, or one that has no buffered edits, commits as a no-op.
    if (info == null)
    {
      return;
    }

    // A single buffered edit goes through the one-edit path. The assert holds because add always
    // records one document for each edit.
    if (info.edits.size() == 1)
    {
      assert(info.documents.size() == 1);

      _deliverOneEdit(info.documents.iterator().next(), (UndoableEdit) info.edits.get(0));
    }
    else
    {
      _deliverMultipleEdits(token, info);
    }
  }

  /**
   * Instructs this edit mediator to rollback all buffered edits associated with
   * the given token.
   * <p>
   * The edits are rolled back in reverse edit order.
   * @param token The token representing which edits to rollback.
   */
  public final void rollbackTransaction(
    TransactionToken token)
  {
    Info info = _getAndRemoveInfo(token);

    _txnLog("rollback", token, info);

    if (info == null)
    {
      return;
    }

    // Edits are undone last-first, so each undo sees the state its edit left behind.
    Iterator itor = ReverseListIterator.getIterator(info.edits, 
                                                    false);
    while(itor.hasNext())
    {
      UndoableEdit edit = (UndoableEdit)itor.next();

      try
      {
        if (_LOGGER.isLoggable(Level.FINER))
          _LOGGER.log(Level.FINER, "Undo of edit {0} during rollback of transaction {1}",
                      new Object[]{edit, token});
        
        // A failing undo is logged and the loop continues, so the remaining edits are still
        // undone.
        edit.undo();
      }
      catch (final Throwable t)
      {
        LogUtils.log(_LOGGER, Level.WARNING,
                     "Exception executing undo of edit {0} during rollback of transaction {1}",
                     new Object[]{edit, token}, t);

        // ThreadDeath must not be swallowed
        if (t instanceof ThreadDeath)
          throw (ThreadDeath)t;
      }
    }
  }


  protected void addEditImpl(TransactionToken token, Object doc,
                                   UndoableEdit edit)
  {
    // With a null token, the edit is delivered at once and never buffered.
    if (token == null)
    {
      _deliverOneEdit(doc, edit);
    }
    else if (((TransactionTokenImpl)token).__isDispatched())
    {
      throw new IllegalStateException(
        "token already used! " + token); //NOI18
    }
    else
    {
      _bufferOneEdit(token, doc, edit);
    }
  }
  
  protected abstract void deliverMultipleEditsImpl(TransactionToken token, Info info);
  protected abstract void deliverOneEditImpl(Object doc, UndoableEdit edit); 
  
     // ======================================================================
     //                           Private instance helpers
     // ======================================================================
  private void _txnLog(String desc, TransactionToken token, Info info)
  {
    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "About to {0}: token={1} numEdits={2}",
                  new Object[] {desc, token,
                                info == null ? "0" : String.valueOf(info.edits.size())});
    }
  }

  private Info _getAndRemoveInfo(TransactionToken token)
  {
    if (token == null)
    {
      return null;
    }
    
    ((TransactionTokenImpl)token).__setDispatched();

    synchronized (_tokenToInfo)
    {
      Info ret = (Info) _tokenToInfo.remove(token);

      // Info is created only when an edit is added, so a stored entry always has at least one
      // edit.
      assert (ret == null || ret.edits.size() > 0);

      return ret;
    }
  }

  /**
   * Dispatches the edits registered with the given token.
   */
  private void _deliverMultipleEdits(TransactionToken token, Info info)
  {
    _LOGGER.log(Level.FINER, "Dispatching multiple edits: token={0}", token);

    // delegate to implementor
    deliverMultipleEditsImpl(token, info);
  }

  /**
   * Dispatches a single edit.
   */
  private void _deliverOneEdit(Object doc, UndoableEdit edit)
  {
    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "Dispatching single edit: doc={0} edit={1}",
                  new Object[] {doc, edit});
    }

    // delegate to impl
    deliverOneEditImpl(doc, edit);
  }


  /**
   * Registers the edit to the given token as part of the transaction.
   */
  private void _bufferOneEdit(TransactionToken token, Object doc, UndoableEdit edit)
  {
    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "Buffering edit: token={0} doc={1} edit={2}",
                  new Object[] {token, doc, edit});
    }
    assert(token != null);

    // The token-to-info map is shared between threads, so buffering and removal lock on it.
    synchronized (_tokenToInfo)
    {
      Info info = (Info) _tokenToInfo.get(token);

      if (info == null)
      {
        info = new Info();
        _tokenToInfo.put(token, info);
      }

      info.add(doc, edit);
    }
  }

  protected static class Info
  {
    /**
     * Adds an edit for the given document to this transaction info.
     */
    public void add(Object doc, UndoableEdit edit)
    {
      documents.add(doc);
      edits.add(edit);
    }


    /**
     * This is a set, so several edits on one document count once here, while the edit list keeps
     * them all in order.
     */
    public final Set     documents = new HashSet(7);
    // These are the UndoableEdits that should be applied
    // as part of the transaction in the given order
    public final List    edits     = new ArrayList(10);

  }

  private class TransactionTokenImpl extends TransactionToken
  {
    private String _name;

    /**
     * Returns the owner of this token.
     */
    public synchronized Object getOwner()
    {
      if (_ownerRef == null)
      {
        return null;
      }

      return _ownerRef.get();
    }

    /**
     * Returns this token's name, or null (if name not yet set).
     */
    public synchronized String getName()
    {
      return _name;
    }

    /**
     * Sets this token's name if it does not already have one.
     */
    public synchronized void setNameIfUnset(String name)
    {
      if (_name == null)
      {
        _name = name;
      }
    }

    /**
     * Sets the (weak) owner of this token if it does not already have an owner.
     */
    public synchronized void setOwnerIfUnset(Object owner)
    {
      if (_ownerRef == null)
      {
        // The owner is held weakly, so the token does not keep its owner alive.
        _ownerRef = new WeakReference(owner);
      }
    }
    
    /** 
     * Marks this token as "abort on completion"-ready.
     */
    public synchronized void setAbortOnCompletion()
    {
      _abortOnCompletion = true;
    }

    /**
     * Returns true if this token is "abort on completion"-ready.
     */
    public synchronized boolean isAbortOnCompletion()
    {
      return _abortOnCompletion;
    }

    /**
     * Dispatches the (owner-protected) commit or rollback action. If the given
     * owner is not equal (==) to this token's owner, this is a no-op.
     *
     * @param ifOwner The owner to dispatch for.
     * @param isCommit If true, commit, else rollback.
     */
    public synchronized void dispatch(Object ifOwner, boolean isCommit)
    {
      Object owner = getOwner();

      // The owners are compared with ==, so when the owner has been garbage-collected only a null
      // ifOwner matches.
      if (ifOwner == owner)
      {
        if (isCommit)
        {
          AbstractTransactionMediator.this.commitTransaction(this);
        }
        else
        {
          AbstractTransactionMediator.this.rollbackTransaction(this);
        }
      }
    }



    // ================================================================
    //                    Package protected helpers
    // ================================================================

    synchronized boolean __isDispatched()
    {
      return _dispatched;
    }
    
    synchronized void __setDispatched()
    {
      _dispatched = true;
    }


    private boolean _abortOnCompletion = false;
    private WeakReference _ownerRef;
    private boolean _dispatched = false;
  }


  private final Map _tokenToInfo = new HashMap();

  private static final Logger _LOGGER = Logger.getLogger(AbstractTransactionMediator.class.getName());
}
