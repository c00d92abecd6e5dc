package oracle.bali.xml.model.task;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlReadOnlyException;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.logging.LogUtils;

/**
 * Provides a framework for running a task while bracketed by a model
 * transaction, with the ability to check preconditions before the transaction
 * is started, and to generate the name of the transaction. Typically, a 
 * subclass of StandardTransactionTask is instantiated as an anonymous inner 
 * class. For example:<pre>
 *   new StandardTransactionTask()
 *   {
 *     protected void performTask(AbstractModel model)
 *       throws XmlCommitException
 *     {
 *       // modify the model
 *     }
 *
 *     protected String getTransactionNameWithoutModelAccess()
 *     {
 *       return "Edit";
 *     }
 *   }.run(model);
 * </pre>
 *
 * You can often simplify this pattern and make the code more readable by 
 * using an existing subclass.
 * Note that you can customize how the model's selection affects the transaction
 * name using SelectionBasedTransactionTask.
 */
public abstract class StandardTransactionTask
{
  protected StandardTransactionTask()
  {
  }

  /**
   * Runs the task; swallows any XmlCommitException. The return value is
   * true if the task was run and its transaction committed; it is false 
   * otherwise (if requiresTask returned false or an exception was encountered)
   * @param model the model
   * @return true if the task was run for a model transaction; false otherwise
   */
  public final boolean run(AbstractModel model)
  {
    return runWithToken(model, null);
  }

  /**
   * Runs the task with a pre-existing token; swallows any XmlCommitException. 
   * The return value is true if the task was run and its transaction
   * committed; it is false otherwise (if requiresTask returned false or an
   * exception was encountered). A non-null token is set on the context of
   * the wrapper transaction model.
   * @param model the model
   * @param transactionToken the transaction token; may be null
   * @return true if the task was run for a model transaction; false otherwise
   */
  public final boolean runWithToken(
    AbstractModel model,
    TransactionToken transactionToken)
  {
    // A commit failure becomes a false return; runtime exceptions and errors still propagate if
    // their handlers ask for a rethrow.
    try
    {
      return runWithTokenThrowingXCE(model, transactionToken);
    }
    catch (XmlCommitException xce)
    {
      // Swallowed; report failure instead.
    }

    return false;
  }

  /**
   * Runs the task; rethrows an XmlCommitException if the corresponding
   * handle method asks for it. The return value is
   * true if the task was run and its transaction committed; false otherwise.
   * @param model the model
   * @return true if the task was run inside a transaction; false otherwise.
   */
  public final boolean runThrowingXCE(AbstractModel model)
    throws XmlCommitException
  {
    return runWithTokenThrowingXCE(model, null);
  }

  /**
   * Runs the task with the given token; rethrows exceptions if the
   * corresponding handle methods ask for it. The return value is
   * true if the task was run and its transaction committed; false otherwise.
   * A non-null token is set on the context of the wrapper transaction model.
   * @param model the model
   * @param transactionToken the transaction token; may be null
   * @return true if the task was run and committed; false otherwise
   */
  public final boolean runWithTokenThrowingXCE(
    AbstractModel model, TransactionToken transactionToken)
    throws XmlCommitException
  {
    // Checked first, because every later step locks or uses the model.
    if (model == null)
    {
      throw new IllegalArgumentException("null model");
    }

    // Here, we query whether a task is required before starting any
    // transaction.

    model.acquireReadLock();

    // requiresTask runs under a read lock only, so a task that is not needed never opens a write
    // transaction.
    try
    {
      if (!requiresTask(model))
      {
        return false;
      }
    }
    finally
    {
      model.releaseReadLock();
    }

    // Before performing the task, start a new model transaction

    AbstractModel wrapperModel = __getWrapperTransactionModel(model);
    // The name is fetched without model access because the wrapper transaction is not open yet.
    String        txnName = getTransactionNameWithoutModelAccess();
    
    // From here on every exit path must either commit or roll back the wrapper transaction.
    __startWrapperTransaction(wrapperModel, txnName);
    
    try
    {
      if (transactionToken != null)
      {
        wrapperModel.getContext().setTransactionToken(transactionToken);
      }
      
      // Between the release of the read lock and the start of the wrapper another thread may have
      // changed the model.
      if (requiresTask(model)) // check precondition again, in case the model state has changed 
      {
        // A separate named inner transaction is needed when the wrapper sits on another model or
        // has no usable name; otherwise the task runs directly in the wrapper.
        if (model != wrapperModel || !_isOkTxnName(txnName))
        {
          if (txnName == null)
          {
            txnName = computeTransactionName(model);
          }
  
          // Nothing is done, but the wrapper is still committed below and true is returned.
          if (!_isOkTxnName(txnName))
          {
            // No usable transaction name could be computed (for example
            // because of the selection), so the task is not performed.
          }
          else
          {
            model.startTransaction(txnName);
            
            // Set only after a successful commit, so any throw from performTask or commit rolls
            // back the inner transaction before the outer handlers roll back the wrapper.
            boolean isTransactionEnded = false;
            try
            {
              performTask(model);
              model.commitTransaction();
              isTransactionEnded = true;
            }
            finally
            {
              if (!isTransactionEnded)
              {
                // The inner transaction did not commit, so roll it back
                model.rollbackTransaction();
              }
            }
          }
        }
        else
        {
          performTask(model);
        }          
      }

      // Reached also when the second requiresTask check fails, so true can be returned although
      // performTask never ran.
      __commitWrapperTransaction(wrapperModel);

      return true;
    }

    // Thrown by cancelTask(); roll back the wrapper transaction.
    catch (CancelTransactionException cte)
    {
      // Requested cancellation
      wrapperModel.rollbackTransaction();
    }

    catch (XmlReadOnlyException xroe)
    {
      // The handler runs before the rollback, so it can still see the wrapper's transaction token
      // and mark it to abort.
      boolean commitException =
        handleThrownXmlReadOnlyException(model, xroe, txnName);

      wrapperModel.rollbackTransaction();
      
      if (commitException)
        throw xroe;
    }
    catch (XmlCommitException xce)
    {
      // For these exceptions the rollback comes first and the handler runs afterwards.
      wrapperModel.rollbackTransaction();

      boolean commitException =
        handleThrownXmlCommitException(model, xce, txnName);

      if (commitException)
        throw xce;
    }
    catch (RuntimeException re)
    {
      wrapperModel.rollbackTransaction();
      
      boolean commitException =
        handleThrownRuntimeException(model, re, txnName);

      if (commitException)
        throw re;
    }
    catch (Error error)
    {
      // A rollback failure is only logged, so the original Error is not hidden by it.
      try
      {
        wrapperModel.rollbackTransaction();
      }
      catch (RuntimeException rollbackFailedException)
      {
        // Already in a bad state; log the rollback failure and go on
        // handling the original error.
        logException(model, rollbackFailedException, txnName, Level.WARNING);
      }
      
      boolean commitException =
        handleThrownError(model, error, txnName);      
      
      if (commitException)
        throw error;
    }

    // Reached only after a cancellation or a handled exception that was not rethrown.
    return false;
  }

  /**
   * Get the name of the transaction without accessing the model.
   * Return null to request that the transaction name be computed using
   * computeTransactionName; this value must remain constant for all calls on 
   * the instance.
   * @return the fixed transaction name; or null to request that the name should
   * be computed using computeTransactionName
   * @see StandardTransactionTask#computeTransactionName
   */
  protected String getTransactionNameWithoutModelAccess()
  {
    return null;
  }

  /**
   *  Return the TransactionOptions with which to start the transaction;
   * the default implementation returns
   * <code>new TransactionOptions(txnName)</code>.
   * @param txnName the name of the transaction
   * @return a TransactionOptions 
   */
  protected TransactionOptions getTransactionOptions(String txnName)
  {
    return new TransactionOptions(txnName);
  }

  /**
   * Returns the name of the transaction, which will be computed based on
   * the model selection which is assumed to stay static during the task. 
   * You may return null to indicate that no transaction should be run;
   * this may be useful if the selection is not proper for the operation.
   * @param model the model
   * @return the name generated for the transaction
   */
  protected String computeTransactionName(AbstractModel model)
  {
    return null;
  }

  /**
   * Override this method to perform the actual work of the task. This method
   * will automatically be run bracketed by a model transaction.
   * @param model the model
   * @throws XmlCommitException if an exception occurs during the task
   */
  protected abstract void performTask(AbstractModel model)
    throws XmlCommitException;

  /**
   * Return true to run performTask() only if a precondition
   * is met. If this method returns false, the task will not be run
   * @param model the model
   * @return true if the task is required; false otherwise.
   */
  protected boolean requiresTask(AbstractModel model)
  {
    return true;
  }

  /**
   * Override to change how or if an XmlCommitException is handled.
   * By default, it does a trivial log, then rethrows
   * @param model the model
   * @param xce the thrown commit exception
   * @param txnName the name of the transaction
   * @return true if we should rethrow the XMLCommitException (default is true)
   */
  protected boolean handleThrownXmlCommitException(
    AbstractModel model,
    XmlCommitException        xce,
    String        txnName)
  {
    logException(model, xce, txnName, Level.FINER);
    
    return true;
  }

  /**
   * Override to change how or if an XmlReadOnlyException is handled. By
   * default, it marks the model's current transaction token, if any, to abort
   * on completion, then rethrows the exception.
   * @param model The model.
   * @param xroe The thrown read-only exception.
   * @param txnName The name of the transaction
   * @return true if we should rethrow the XMLReadOnlyException (default is 
   * true)
   */
  protected boolean handleThrownXmlReadOnlyException(
    AbstractModel          model,
    XmlReadOnlyException   xroe,
    String                 txnName)
  {
    // by default we mark the current transaction token for aborting

    model.acquireReadLock();
    
    try
    {
      // This is the token set by runWithToken, if any, since the wrapper transaction is still open
      // here.
      TransactionToken token = model.getContext().getTransactionToken();

      if (token != null)
      {
        token.setAbortOnCompletion();
      }
    }
    finally
    {
      model.releaseReadLock();
    }
    return true;
  }
  
  /**
   * Override to change how or if an Error exception is handled. By default, it 
   * does a log and then rethrows the exception.
   * @param model The model.
   * @param error The thrown error.
   * @param txnName The name of the transaction
   * @return true if we should rethrow the Error (default is 
   * true)
   */
  protected boolean handleThrownError(
    AbstractModel model,
    Error         error,
    String        txnName)
  {
    logException(model, error, txnName, Level.WARNING);
    
    return true;
  }

  /**
   * Override to change how or if an RuntimeException is handled. By default, 
   * it does a log and then rethrows the exception.
   * @param txnName the name of the transaction
   * @param re the exception
   * @param model the model
   * @return true if the exception should be rethrown; false otherwise
   */
  protected boolean handleThrownRuntimeException(
    AbstractModel model,
    RuntimeException     re,
    String        txnName)
  {
    logException(model, re, txnName, Level.WARNING);
    
    return true;
  }
  
  /**
   * Logs the exception. The given level is ignored and the exception is
   * always logged at WARNING; an exception already logged at that level or
   * above is logged again without its stack trace.
   * @param model The model.
   * @param t The thrown exception.
   * @param txnName The name of the transaction
   * @param level the requested log level (ignored)
   */  
  protected void logException(
    AbstractModel model,
    Throwable     t,
    String        txnName,
    Level         level)
  {
    // Ignore the caller's proposed level; always log at "warning"
    level = Level.WARNING;
    
    Logger        log = getLogger(model);
    
    assert log != null;
    
    String        extraMsg = "";
    
    // put records the exception and returns the level it was logged at before; an exception
    // already logged at WARNING or above is logged again without its stack trace.
    Level alreadyLoggedLevel = (Level)_sAlreadyLoggedExceptions.put(t, level);
    
    // The level is always WARNING here, so any earlier entry for the same exception matches.
    if (alreadyLoggedLevel != null && 
        alreadyLoggedLevel.intValue() >= level.intValue())
    {
      // don't log the same stack trace twice
      t = null;
      extraMsg = "(exception previously logged)";
    }
    
    LogUtils.log(
          log,
          level,
          "Exception in task {0} on model {1}; txn name={2} {3}", 
          new Object[] {this, model, txnName, extraMsg}, t);
  }

  /**
   * Returns the log for the task. By default, it will be a log object named
   * the fully-qualified class name.
   * @param model the model
   * @return the log
   */
  protected Logger getLogger(AbstractModel model)
  {
    return Logger.getLogger(this.getClass().getName());
  }

  /**
   * Cancels the task so that any changes will be rolled back and not
   * committed. performTask() will immediately be unwound and the wrapper
   * transaction will be rolled back.
   */
  protected final void cancelTask() throws CancelTransactionException
  {
    // transaction will automatically be rolled back
    throw new CancelTransactionException();
  }

  /**
   * Gets the model to be used as the wrapper transaction model. By default
   * this is the model passed to the task's "run" method.
   * @param runModel the model that is passed to the task's "run" method.
   * @return a model
   */
  AbstractModel __getWrapperTransactionModel(AbstractModel runModel)
  {
    return runModel;
  }

  /**
   * Starts the wrapper transaction on the given model, using the options
   * returned by getTransactionOptions.
   * @param commitModel the wrapper transaction model
   * @param txnName the name of the transaction
   * @throws XmlCommitException if the transaction can't be started
   */
  void __startWrapperTransaction(
    AbstractModel commitModel, String txnName) 
    throws XmlCommitException
  {
    // Subclasses control the options through getTransactionOptions; for example
    // NonDomMutationTransactionTask adds its flag here.
    commitModel.startTransaction(getTransactionOptions(txnName));
  }

  /**
   * Commits the wrapper transaction on the given model.
   * @param commitModel the wrapper transaction model
   * @throws XmlCommitException if the commit fails
   */
  void __commitWrapperTransaction(AbstractModel commitModel) 
    throws XmlCommitException
  {
    commitModel.commitTransaction();
  }
  
  /**
   * Returns if a null transaction name is acceptable for running the task.
   * @return true if a null transaction name is acceptable; false otherwise.
   */
  boolean __isNullNameOK()
  {
    return false;
  }

  /**
   * A null name is accepted only when a subclass overrides __isNullNameOK.
   */
  private boolean _isOkTxnName(
    String        txnName)
  {
    return txnName != null || __isNullNameOK();
  }
  
  /**
   * cancel exception to cancel transaction
   */
  private static class CancelTransactionException extends RuntimeException
  {
    /**
     * Caught in runWithTokenThrowingXCE before the generic RuntimeException handler, so a
     * cancellation is neither logged nor rethrown.
     */
    public CancelTransactionException()
    {
    }
  }
  
  /**
   * _transOptions is not read anywhere in this class.
   */
  private TransactionOptions _transOptions;
  
  // exceptions already logged, with the level; weak keys
  private static final Map      _sAlreadyLoggedExceptions =
    Collections.synchronizedMap(
      new WeakHashMap());
}
