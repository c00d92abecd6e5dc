package oracle.bali.xml.model.task;

import oracle.bali.xml.model.AbstractModel;

/**
 * Runs a read-only task against a model. This class is typically instantiated
 * as an anonymous inner class that returns a value.<p>
 * 
 * Note that "run" must be used instead of "runImpl", since "run" will bracket 
 * the "runImpl" method with a read lock.<p>
 *
 * @param <T> the type of the object returned by the task
 */
public abstract class ReadOnlyTask<T>
{
  protected ReadOnlyTask()
  {
  }

  /**
   * Just a shorthand for bracketing the runImpl with a get and release of the readlock
   */
  public final T run(AbstractModel model)
  {
    // Checked before locking, because a null model could neither take nor release the read lock.
    if (model == null)
    {
      throw new IllegalArgumentException("null model");
    }

    model.acquireReadLock();

    // The lock is released even when runImpl throws, so a failing task never leaves the model
    // read-locked.
    try
    {
      return runImpl(model);
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  /**
   * Runs the task. You must override this method; this method will be run
   * with the model read lock held.
   * @param model the model
   * @return the result of the task
   */
  protected abstract T runImpl(AbstractModel model);
}
