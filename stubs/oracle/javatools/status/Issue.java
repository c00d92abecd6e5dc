package oracle.javatools.status;

import java.util.List;

import javax.swing.Action;

/**
 * A problem found in some construct, with its severity, message and text range,
 * and the actions that may fix it. Stand-in for outside code: a small working
 * replacement written from the callers and implementers in this tree.
 */
public interface Issue
{
  /**
   * Returns the construct the issue is about, or null.
   */
  public Object getConstruct();

  /**
   * Returns the message as plain text.
   */
  public String getMessage();

  /**
   * Returns the message as HTML.
   */
  public String getHtmlMessage();

  /**
   * Returns the severity.
   */
  public Severity getSeverity();

  /**
   * Returns the text offset of the issue.
   */
  public int getOffset();

  /**
   * Returns the text length of the issue.
   */
  public int getLength();

  /**
   * Returns true if there are actions that may fix the issue.
   */
  public boolean hasTransforms();

  /**
   * Returns the actions that may fix the issue.
   */
  public List<? extends Action> getTransforms();
}
