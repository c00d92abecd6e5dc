package oracle.bali.xml.dom.impl;

import java.util.logging.Logger;

import oracle.bali.xml.dom.DomModelContext;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.javatools.buffer.ReadWriteLock;

import org.w3c.dom.Document;

/**
 * Interface to context around a DomModelPlugin.
 */
public interface DomModelPluginContext
{
  /**
   * Answer DomModelContext this DOM model is in.
   * @return See above.
   */
  public DomModelContext getDomModelContext();

  /**
   * Answer WhitespaceHandler in DomModelContext this DOM model is in, if any.
   * @return See above.
   */
  public WhitespaceHandler getWhitespaceHandler();


  /**
   * Answer the model's Logger.
   * 
   * @return See above.
   */
  public Logger getLogger();


  /**
   * Verify the lock is correct, i.e. at least one lock.
   * 
   * @throws IllegalStateException
   */
  public void verifyLock();

  /**
   * Verify the lock is write-lock-correct, i.e. a write lock.
   * 
   * @throws IllegalStateException
   */
  public void verifyWriteLock();

  /**
   * Handle a detected lock upgrade attempt.
   * 
   * @param cause the cause
   */
  public void handleLockUpgradeAttempt(IllegalStateException cause);


  /**
   * Answer lock status: the current thread holds neither lock (-1), a read
   * lock (0), or a write lock (>0).
   * @return See above.
   * @see ReadWriteLock#getLockStatus
   */
  public int getLockStatus(ReadWriteLock lock);
  
  
  /**
   * Answer if we hold a write lock and are in a model transaction at
   * the time of the call.
   * 
   * @return See above.
   */
  public boolean isInTransaction();


  /**
   * Answer the dom document at the time of the call.
   * 
   * @return See above.
   */
  public Document getDocument();

  /**
   * Swap in the passed document in a orderly way.
   * 
   * @param newDocument See above.
   */
  public void replaceDocument(Document newDocument);


  /**
   * Explicitly start a transaction.
   * @param description See above.
   */
  void startTransaction(String description);

  
  /**
   * Explicitly commit a transaction.
   */
  void commitTransaction();

  
  /**
   * Explicitly rollback a transaction.
   */
  void rollbackTransaction();


  // Fire a property change on the model.
  void firePropertyChange(String name, Object oldValue, Object newValue);

  
  /**
   * Callback to inform the Context that any number of ReadOnly DomPosition answers
   * have fundamentally changed.
   */
  void handleReadOnlyStatusChange();
}
