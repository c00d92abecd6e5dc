/*
 * Wraps a fixed severity and message as an Issue with no construct, position or transforms: offset
 * and length are always 0, and the HTML message is the same plain message text.
 */
package oracle.bali.xml.model.dependency;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import oracle.javatools.status.Issue;
import oracle.javatools.status.Severity;

/**
 * Issue kept by the ValidationResult.
 */
public class ResultIssue
  implements Issue
{
  public ResultIssue(
    Severity severity,
    String   message
    )
  {
    super();
    _severity = severity;
    _message = message;
  }
  
  public Object getConstruct()
  {
    return null;
  }

  public String getMessage()
  {
    return _message;
  }

  public String getHtmlMessage()
  {
    return _message;
  }

  public Severity getSeverity()
  {
    return _severity;
  }

  public int getOffset()
  {
    return 0;
  }

  public int getLength()
  {
    return 0;
  }

  public boolean hasTransforms()
  {
    return false;
  }

  public List<? extends Action> getTransforms()
  {
    return Collections.emptyList();
  }
  
  /**
   * Both values are set once in the constructor and returned unchanged by the getters.
   */
  private Severity _severity;
  private String   _message;
}
