package oracle.bali.xml.model.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.status.Issue;
import oracle.javatools.status.IssueList;
import oracle.javatools.status.Severity;
import oracle.javatools.util.CompositeIterator;

import org.w3c.dom.Node;

/**
 * A composite IssueList that handles objects of type XmlModelMessage.   
 * XmlModelMessageLog objects are immutable.
 */
public final class XmlModelMessageLog 
  implements IssueList
{

  /**
   * Creates an empty MessageLog.
   */
  public static XmlModelMessageLog createEmptyMessageLog()
  {
    // Backed by an immutable empty map, so a log built from it reports size 0 and OK severity.
    Map<MessageCategory, XmlModelMessageIssueList> emptyMap = Collections.emptyMap();
    return new XmlModelMessageLog(emptyMap);
  }


  /**
   * Creates a new message log using the original message log, amending the
   * original to include the given XmlModelMessageIssueList for the given
   * category.
   * @param original the original MessageLog
   * @param category the message category to add or update
   * @param messages a message list or null to remove the list for this category
   */
  public static XmlModelMessageLog createUpdatedMessageLog(
    XmlModelMessageLog original,
    MessageCategory category,
    XmlModelMessageIssueList messages)
  {
    if (original == null)
    {
      throw new IllegalArgumentException(
        "Null original XmlModelMessageLog passed to createUpdatedMessageLog");
    }

    // The original log is copied and never changed; LinkedHashMap keeps category insertion order,
    // and replacing an existing category keeps its position.
    Map<MessageCategory, XmlModelMessageIssueList> newMap =
      new LinkedHashMap<MessageCategory, XmlModelMessageIssueList>(original._messages);
    if (messages == null)
    {
      newMap.remove(category);
    }
    else
    {
      newMap.put(category, messages);
    }
    return new XmlModelMessageLog(newMap);
  }

  /**
   * Returns the messages for a particular category.
   * @param category the category which may have a message list attached
   * @return an <b>immutable</b> list of messages for the category
   */
  public List<XmlModelMessage> getMessages(
    MessageCategory category)
  {
    XmlModelMessageIssueList issueListForCategory = _messages.get(category);
    return issueListForCategory != null ?
      issueListForCategory.getMessages() :
      Collections.<XmlModelMessage>emptyList();
  }


  //  ----  IssueList implementation (public)
  
  
  
  /**
   * Returns the number of Issues in this IssueList.
   */
  public int size()
  {
    _computeCounts();
    return _size;
  }
  

  /**
   * Returns the overall severity of the IssueList.
   */
  public Severity getSeverity()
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
  

  public boolean isStale()
  {
    return false;
  }
  

  public int getErrorCount()
  {
    _computeCounts();
    return _errorCount;
  }
  

  public int getWarningCount()
  {
    _computeCounts();
    return _warningCount;
  }
  

  public int getIncompleteCount()
  {
    _computeCounts();
    return _incompleteCount;
  }
  

  public int getAdvisoryCount()
  {
    _computeCounts();
    return _advisoryCount;
  }
  

  public List<Issue> getOptionalAnalyses()
  {
    return Collections.emptyList();
  }


  public Iterator<Issue> iterator()
  {
    // Lists with no messages are left out before building the composite iterator. The iterator
    // follows category order, matching getIssueAt.
    List iteratorList = new ArrayList(_messages.size());

    for (XmlModelMessageIssueList list : _messages.values())
    {
      Iterator iter = list.iterator();
      if (iter.hasNext())
      {
        iteratorList.add(iter);
      }
    }

    return new CompositeIterator(iteratorList);
  }


  public Issue getIssueAt(int index)
  {
    // The flattened list is built lazily and cached, which is valid only because the categories
    // map never changes. Racing threads may each build it, but with equal contents. Later
    // additions to a mutable category list are not reflected once cached.
    if (_flattenedMessages == null)
    {
      List<XmlModelMessage> flattenedMessages = new ArrayList(size());
      for (XmlModelMessageIssueList list : _messages.values())
      {
        flattenedMessages.addAll(list.getMessages());
      }
      _flattenedMessages = flattenedMessages;
    }
    return _flattenedMessages.get(index);
  }

  //  ----  XmlModelMessageLog implementation (public)


  /**
   * Returns a list of the messages associated with the provided node.  
   * If the node is null or has no messages, this method will return an
   * empty list.
   */
  public List<XmlModelMessage> getNodeMessageList(
    Node node)
  {
    List<XmlModelMessage> nodeMessages = Collections.emptyList();

    if (node == null)
    {
      return nodeMessages;
    }

    for (XmlModelMessageIssueList l : _messages.values())
    {
      for (XmlModelMessage message : l.getMessages())
      {
        // Related nodes are matched by identity, as in MessageUtils.getIssuesForNode.
        if (message.getRelatedNode() == node)
        {
          // allocate the result list only on the first match
          if (nodeMessages.isEmpty())
          {
            nodeMessages = new ArrayList<XmlModelMessage>();
          }
          nodeMessages.add(message);
        }
      }
    }

    return nodeMessages;
  }
  

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    for (XmlModelMessageIssueList list : _messages.values())
    {
      for (Issue issue : list)
      {
        buf.append(issue);
        buf.append("\n");
      }
    }

    return buf.toString();
  }


//  ---- Helpers

  private void _computeCounts()
  {
    // The -1 on _size marks counts as not yet computed. It is written last, so a thread that sees
    // it set also sees the other counts. Concurrent first calls may both compute, with the same
    // totals.
    if (_size == -1)
    {
      int size = 0, errorCount = 0, warningCount = 0,
          incompleteCount = 0, advisoryCount = 0;
      for (XmlModelMessageIssueList list : _messages.values())
      {
        size += list.size();
        errorCount += list.getErrorCount();
        warningCount += list.getWarningCount();
        incompleteCount += list.getIncompleteCount();
        advisoryCount += list.getAdvisoryCount();
      }
      _advisoryCount = advisoryCount;
      _incompleteCount = incompleteCount;
      _warningCount = warningCount;
      _errorCount = errorCount;
      _size = size;
    }
  }

  private XmlModelMessageLog(Map<MessageCategory, XmlModelMessageIssueList> messages)
  {
    // The caller's map is wrapped, not copied; every caller in this class passes a fresh or
    // immutable map, so the log cannot change afterwards.
    _messages = Collections.unmodifiableMap(messages);
  }
  

//  ---- Members

  /**
   * A mapping from category to XmlModelMessageIssueList.
   */
  private final Map<MessageCategory, XmlModelMessageIssueList> _messages;

  private volatile int _errorCount = -1;
  private volatile int _warningCount = -1;
  private volatile int _incompleteCount = -1;
  private volatile int _advisoryCount = -1;
  private volatile int _size = -1;
  private volatile List<XmlModelMessage> _flattenedMessages;
}
