/*
 * Holds XmlModelMessages in insertion order and keeps per-severity counts that addMessage raises
 * as each message arrives, so the count and severity queries never rescan the list. Callers read
 * the messages through an unmodifiable view that still reflects later additions, and the list
 * never reports itself stale.
 */
package oracle.bali.xml.model.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.status.Issue;
import oracle.javatools.status.Severity;

/**
 * A simple XmlModelMessageIssueList with no caching.
 */
public class SimpleXmlModelMessageIssueList
  implements XmlModelMessageIssueList
{
  public List<XmlModelMessage> getMessages()
  {
    return _immutableMessages;
  }


  public final boolean hasErrors()
  {
    return getErrorCount() > 0;
  }


  public final boolean hasWarnings()
  {
    return getWarningCount() > 0;
  }


  public final boolean hasIncompletes()
  {
    return getIncompleteCount() > 0;
  }


  public final int getErrorCount()
  {
    return _errorCount;
  }


  public final int getWarningCount()
  {
    return _warningCount;
  }


  public final int getIncompleteCount()
  {
    return _incompleteCount;
  }


  public final int getAdvisoryCount()
  {
    return _advisoryCount;
  }

  public final Iterator<Issue> iterator()
  {
    // raw view so the message iterator can be returned as an Issue iterator
    List list = _immutableMessages;
    return list.iterator();
  }

  public final Issue getIssueAt(
    int index)
  {
    return _immutableMessages.get(index);
  }

  /**
   * Errors outrank warnings, which outrank incompletes, and advisories alone leave the result OK;
   * for example, 0 errors, 2 warnings and 5 incompletes give WARNING.
   */
  public final Severity getSeverity()
  {
    if (getErrorCount() > 0)
    {
      return Severity.ERROR;
    }

    if (getWarningCount() > 0)
    {
      return Severity.WARNING;
    }

    if (getIncompleteCount() > 0)
    {
      return Severity.INCOMPLETE;
    }

    return Severity.OK;
  }


  public final boolean isStale()
  {
    return false;
  }


  public final int size()
  {
    return _immutableMessages.size();
  }
  
  
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    for (Iterator itor = _messages.iterator(); itor.hasNext();)
    {
      Object obj = itor.next();

      if (null != obj)
      {
        buf.append(obj);
        buf.append("\n");
      }
    }

    return buf.toString();
  }


  /**
   * Adds a new message to the list.
   * @param msg the message to add
   */
  public void addMessage(
    XmlModelMessage msg)
  {
    // The severity is read once, at add time, so a message is counted under the severity it
    // reports at this moment.
    _messages.add(msg);
    switch (msg.getSeverity())
    {
      case ERROR:
        ++_errorCount;
        break;
      case WARNING:
        ++_warningCount;
        break;
      case INCOMPLETE:
        ++_incompleteCount;
        break;
      case ADVISORY:
        ++_advisoryCount;
        break;
      // OK, UNKNOWN and any other severity still join the list but raise no count, so size() can
      // exceed the sum of the four counts.
      default:
        break;
    }
  }

  private final List<XmlModelMessage> _messages = new ArrayList<XmlModelMessage>();
  private final List<XmlModelMessage> _immutableMessages = 
    Collections.unmodifiableList(_messages);
  private int _errorCount = 0;
  private int _warningCount = 0;
  private int _incompleteCount = 0;
  private int _advisoryCount = 0;
}
