/*
 * Collects issues in insertion order in an ArrayList and derives an overall severity and
 * per-severity counts from them. Every query rescans the whole list, so results always reflect the
 * issues added so far. Iteration returns the backing list's own iterator.
 */
package oracle.bali.xml.model.dependency;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.javatools.status.Issue;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;

/**
 * IssueList kept by the ValidationResult.
 * Internally, just maintains an array list of Issue objects.
 */
public class ResultIssueList
  implements IssueList
{
  public void addIssue(
    Issue issue
    )
  {
    _issues.add(issue);
  }
  
  public int size()
  {
    return _issues.size();
  }

  public Issue getIssueAt(
    int index
    )
  {
    return _issues.get(index);
  }

  public Severity getSeverity()
  {
    // Starting at OK means an empty list reports OK.
    Severity current = Severity.OK;
    
    for(Issue i: this)
    {
      Severity is = i.getSeverity();
      // An ERROR ends the scan at once, because no later issue can change that result.
      if(Severity.ERROR.equals(is))
        return Severity.ERROR;
      // Among the rest a WARNING replaces whatever was seen before it; a lower severity only
      // replaces OK, so WARNING then ADVISORY yields WARNING.
      if(Severity.WARNING.equals(is))
        current = Severity.WARNING;
      else if(Severity.ADVISORY.equals(current) &&
              Severity.INCOMPLETE.equals(is))
        current = is;
      else if(Severity.UNKNOWN.equals(current) &&
              (Severity.INCOMPLETE.equals(is) || Severity.ADVISORY.equals(is)))
        current = is;
      else if(Severity.OK.equals(current) && !Severity.OK.equals(is))
        current = is;
    }

    return current;
  }

  public boolean isStale()
  {
    return false;
  }

  /**
   * Counts only exact ERROR matches, one linear pass per call; the other count methods work the
   * same way for their own severity.
   */
  public int getErrorCount()
  {
    int count = 0;
    for(Issue i: this)
    {
      if(Severity.ERROR.equals(i.getSeverity()))
        ++count;
    }

    return count;
  }

  public int getWarningCount()
  {
    int count = 0;
    for(Issue i: this)
    {
      if(Severity.WARNING.equals(i.getSeverity()))
        ++count;
    }

    return count;
  }

  public int getIncompleteCount()
  {
    int count = 0;
    for(Issue i: this)
    {
      if(Severity.INCOMPLETE.equals(i.getSeverity()))
        ++count;
    }

    return count;
  }

  public int getAdvisoryCount()
  {
    int count = 0;
    for(Issue i: this)
    {
      if(Severity.ADVISORY.equals(i.getSeverity()))
        ++count;
    }

    return count;
  }

  public Iterator<Issue> iterator()
  {
    return _issues.iterator();
  }
  
  /**
   * Package-private, so code in this package can reach the list directly instead of going through
   * addIssue.
   */
  ArrayList<Issue> _issues = new ArrayList<Issue>();
}
