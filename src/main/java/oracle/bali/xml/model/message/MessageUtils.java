package oracle.bali.xml.model.message;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.status.Issue;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Node;

/**
 * Methods for working with IssueLists and XmlModelMessages.
 */
public final class MessageUtils
{
  /**
   * Returns a list of Issues from an IssueList that represent a particular
   * node.
   * @param issueList some issues
   * @param node some node
   * @return a list of Issues that represent the related node.
   * @see XmlModelMessage#getRelatedNode()
   */
  public static List<Issue> getIssuesForNode(
    IssueList issueList,
    Node node)
  {
    ArrayList<Issue> ret = new ArrayList<Issue>();
    
    // Reads by index through size and getIssueAt, so it works on any IssueList; an empty list
    // yields an empty result.
    for (int i = 0; i < issueList.size(); ++i)
    {
      Issue issue = issueList.getIssueAt(i);
      Node issueNode = getNodeForIssue(issue);
      // Matches by identity, not equals; a null node argument never matches because of the null
      // test.
      if (issueNode != null && issueNode == node)
      {
        ret.add(issue);
      }
    }

    return ret;
  }


  /**
   * Extract a node from an Issue.
   * @param issue the Issue
   * @return
   *    <ul>
   *      <li>The node (Node) for XmlModelMessages
   *      <li>null if there is no specific node source for this Issue.
   *    </ul>
   */
  public static Node getNodeForIssue(
    Issue issue)
  {
    // Returns null when the issue's construct cannot be viewed as a Node, for example for issues
    // that are not XmlModelMessages.
    return (Node)ModelUtil.as(issue.getConstruct(), Node.class);
  }


  /**
   * Returns true if the issue is at least a warning.
   * @param issue the issue to test
   * @return true if the issue is at least a warning.
   */
  public static boolean isAtLeastWarning(
    Issue issue)
  {
    // Severity constants compare with more severe first, so ERROR and WARNING give a result of
    // zero or less against WARNING.
    return Severity.WARNING.compareTo(issue.getSeverity()) >= 0;
  }
  
  
  /**
   * Returns true if the first severity is a higher severity than the second.
   * @param severity1 the first severity to test
   * @param severity2 the second severity to test against
   * @return true if the first severity is a higher severity than the second.
   */
  public static boolean isFirstHigherThanSecond(
    Severity severity1,
    Severity severity2)
  {
    // Smaller compareTo means more severe, matching the ordering used in isAtLeastWarning.
    return severity1.compareTo(severity2) < 0;
  }
}
