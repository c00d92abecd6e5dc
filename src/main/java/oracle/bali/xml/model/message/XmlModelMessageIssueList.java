package oracle.bali.xml.model.message;

import java.util.List;

import oracle.javatools.status.IssueList;

/**
 * An IssueList written specifically for XmlModelMessages.  XmlModelMessageIssueList
 * objects are semi-immutable.
 */
public interface XmlModelMessageIssueList
  extends IssueList
{
  /**
   * Returns true if this message list has error messages.
   */
  public boolean hasErrors();


  /**
   * Returns true if this message list has warning messages.
   */
  public boolean hasWarnings();


  /**
   * Returns true if this message list has incomplete messages.
   */
  public boolean hasIncompletes();


  /**
   * Returns an immutable list of the messages for this XmlModel.  The 
   * XmlModel is guaranteed to be the same one from which this messages 
   * list was obtained.
   */
  public List<XmlModelMessage> getMessages();
}
