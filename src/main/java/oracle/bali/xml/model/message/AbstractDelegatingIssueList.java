package oracle.bali.xml.model.message;

import java.util.Iterator;

import oracle.javatools.status.Issue;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;

/**
 * An implementation of IssueList that delegates all methods to its 
 * delegate IssueList.  Subclasses simply implement the getDelegateImpl()
 * method.
 */
public abstract class AbstractDelegatingIssueList
  implements IssueList
{
  public int size()
  {
    return getDelegate().size();
  }

  public Issue getIssueAt(
    int index)
  {
    return getDelegate().getIssueAt(index);
  }

  public Iterator<Issue> iterator()
  {
    return getDelegate().iterator();
  }

  public Severity getSeverity()
  {
    return getDelegate().getSeverity();
  }

  public boolean isStale()
  {
    return getDelegate().isStale();
  }

  public int getErrorCount()
  {
    return getDelegate().getErrorCount();
  }

  public int getWarningCount()
  {
    return getDelegate().getWarningCount();
  }

  public int getIncompleteCount()
  {
    return getDelegate().getIncompleteCount();
  }

  public int getAdvisoryCount()
  {
    return getDelegate().getAdvisoryCount();
  }

  public String toString()
  {
    return getDelegate().toString();
  }

  /**
   * Returns true if this object's IssueList delegate has been created.
   * Normally, the delegate is not created until one of the IssueList
   * methods is invoked for the first time.  The purpose of this method
   * is to allow callers to inquire as to whether or not the 
   * IssueList delegate has been created without actually forcing it to
   * be created.  If the caller uses a "normal" method to inquire for
   * information about the delegate, such as size() or toString(), then
   * the delegate object will be created.  This can have performance
   * implications because the delegate may do a great deal of work 
   * figuring out what should go into the IssueList or may cause one
   * or more analyses to run.
   */
  public boolean hasDelegateBeenCreated()
  {
    // Locking on this makes the read see a delegate published inside getDelegate's synchronized
    // block without creating one.
    synchronized (this)
    {
      return _delegate != null;
    }
  }

  //=========================================================================
  // Protected
  //=========================================================================

  protected final IssueList getDelegate()
  {
    // We minimize synchronization by checking first if we have the instance and then
    // synchronizing if we don't.
    if (_delegate == null)
    {
      // Double-checked creation: the second null test under the lock keeps two racing threads from
      // both calling getDelegateImpl. The _delegate field is volatile, so the unlocked first
      // read sees only a fully built delegate.
      synchronized (this)
      {
        if (_delegate == null)
        {
          _delegate = getDelegateImpl();
        }
      }
    }
    return _delegate;
  }

  /**
   * Called at most once per instance, under the lock; a null return leaves the delegate uncreated,
   * so the next call tries again.
   */
  protected abstract IssueList getDelegateImpl();

  private volatile IssueList _delegate = null;
}
