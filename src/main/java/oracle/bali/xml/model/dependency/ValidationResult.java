/*
 * Gathers issues from validation into a ResultIssueList that is created lazily, on the first add
 * or on the first call to getIssueList. getResult uses the list's combined severity and reports OK
 * while no list exists.
 */
package oracle.bali.xml.model.dependency;

import oracle.javatools.status.Issue;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;

/**
 * A collection of message {@linkplain oracle.javatools.status.Issue issues} 
 * ({@linkplain oracle.javatools.status.IssueList list})
 * resulting from a validation.
 */
public class ValidationResult
{
  public ValidationResult()
  {
    super();
  }
  
  public ValidationResult(
    Severity severity,
    String   message
    )
  {
    this.addIssue(severity, message);
  }
  
  public ValidationResult(Issue issue)
  {
    this.addIssue(issue);
  }
  
  public void addIssue(
    Severity severity,
    String   message
    )
  {
    if(_issuesList == null)
      _issuesList = new ResultIssueList();
    _issuesList.addIssue(new ResultIssue(severity, message));
  }
  
  public void addIssue(
    Issue issue
    )
  {
    if(_issuesList == null)
      _issuesList = new ResultIssueList();
    _issuesList.addIssue(issue);
  }
  
  public void addIssues(
    IssueList list
    )
  {
    if(_issuesList == null)
      _issuesList = new ResultIssueList();
    // Only the severity and message are copied into new ResultIssue objects, so offsets, construct
    // and transforms of the source issues are dropped.
    for(Issue issue : list)
    {
      _issuesList.addIssue(new ResultIssue(issue.getSeverity(), issue.getMessage()));
    }
  }
  
  public Severity getResult()
  {
    // Reports OK without creating a list when nothing was ever added.
    return _issuesList != null ? _issuesList.getSeverity() : Severity.OK;
  }
  
  public IssueList getIssueList()
  {
    if(_issuesList == null)
    {
      _issuesList = new ResultIssueList();
    }
    return _issuesList;
  }
  
  /**
   * Shared instance that starts with no issues; for example, validateDeclaration returns it when
   * the declaration exists.
   */
  public static final ValidationResult OK = new ValidationResult();
  
  private ResultIssueList _issuesList;
}
