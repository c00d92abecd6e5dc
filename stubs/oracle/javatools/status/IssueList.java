package oracle.javatools.status;

/**
 * An ordered list of {@link Issue}s with their combined severity and counts.
 * Stand-in for outside code: a small working replacement written from the
 * callers and implementers in this tree.
 */
public interface IssueList
  extends Iterable<Issue>
{
  /**
   * Returns the number of issues.
   */
  public int size();

  /**
   * Returns an issue.
   * @param index the index, from 0 to size() - 1
   */
  public Issue getIssueAt(int index);

  /**
   * Returns the combined severity of the issues.
   */
  public Severity getSeverity();

  /**
   * Returns true if the list no longer matches what it was computed from.
   */
  public boolean isStale();

  /**
   * Returns the number of issues of severity ERROR.
   */
  public int getErrorCount();

  /**
   * Returns the number of issues of severity WARNING.
   */
  public int getWarningCount();

  /**
   * Returns the number of issues of severity INCOMPLETE.
   */
  public int getIncompleteCount();

  /**
   * Returns the number of issues of severity ADVISORY.
   */
  public int getAdvisoryCount();
}
