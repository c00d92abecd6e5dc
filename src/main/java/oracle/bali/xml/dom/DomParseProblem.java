package oracle.bali.xml.dom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
  * Information about a problem found while parsing.
  */
abstract public class DomParseProblem
    extends SAXParseException
    implements Comparable
{
  protected DomParseProblem()
  {
    // The message and locator are null, so getMessage is supplied by the subclass instead of the
    // SAX exception.
    super(null, null);
  }


  /**
   * Message to be displayed to the user.
   */
  abstract public String getMessage();


  /**
   * Degree of severity for this issue.
   *
   * @return DomParseProblem.SEVERITY_*
   */
  abstract public int getSeverity();

  
  /**
   * Offset where the problem starts.
   *
   * @return offset in the backing text buffer or -1 if no text buffer offset
   * was maintained.
   */
  public int getProblemTextStartOffset()
  {
    return -1;
  }


  /**
   * Offset where the problem ends.
   *
   * @return offset in the backing text buffer or -1 if no text buffer offset
   * was maintained.
   */
  public int getProblemTextEndOffset()
  {
    return -1;
  }


  /**
   * The DOM Node which is invalid.
   *
   * @return possibly null DOM Node.
   */
  public Node getProblemNode()
  {
    return null;
  }


  /**
   * Returns the error code of this problem, or null if one is not known.
   * 
   * @return error code or null.
   */
  public String getErrCode()
  {
    return null;
  }

  
  /**
   * Override to release resources.
   */
  public void dispose()
  {
  }


  /**
   * Orders problems by their start offsets, then by their end offsets.
   * Problems without a start offset sort last.
   */
  public int compareTo( Object o)
  {
    // Comparing with anything other than a DomParseProblem throws ClassCastException.
    DomParseProblem that = (DomParseProblem)o;
    
    int thisStart = this.getProblemTextStartOffset();
    int thatStart = that.getProblemTextStartOffset();

    if (thisStart == thatStart)
    {
      int thisEnd = this.getProblemTextEndOffset();
      int thatEnd = that.getProblemTextEndOffset();
      
      // a missing end offset counts as the start offset
      if (thisEnd == -1) thisEnd = thisStart;
      // With equal starts of 5 and ends of 9 and -1, the missing end counts as 5. The comparison
      // gives 9 - 5 = 4, so the problem with no end sorts first.
      if (thatEnd == -1) thatEnd = thatStart;
      
      return thisEnd - thatEnd;
    }
    else
    {
      // A start of -1 sorts after any real start. Two missing starts fall into the equal-start
      // branch above.
      if ((thisStart == -1) &&
          (thatStart != -1))
      {
        return 1;
      }
      else if ((thisStart != -1) &&
               (thatStart == -1))
      {
        return -1;
      }
      
      return thisStart - thatStart;
    }
  }


  public Map<String, Object> getParameters()
  {
    return _parametersMap;
  }


  public Object getParameter(String key)
  {
    return _parametersMap.get(key);
  }


  public Object putParameter(String key,
                             Object value)
  {
    // ConcurrentHashMap rejects a null key or value with NullPointerException. The previous value
    // is returned, or null if there was none.
    return _parametersMap.put(key,
                              value);
  }


  public void putAllParameters(Map<String, Object> params)
  {
    this._parametersMap.putAll(params);
  }


  /**
   * Severities rise with their values, so a higher number is more severe.
   */
  public static final int

  /**
   * Informational notice.
   */
  SEVERITY_INFO = 0,
  /**
   * Warning.
   */
  SEVERITY_WARNING = 1,  
  /**
   * Error.
   */
  SEVERITY_ERROR = 2,
  /**
   * Fatal error.
   */
  SEVERITY_FATAL_ERROR = 3;


  /** 
   * Map containing additional user defined parameters
   */
  private Map<String, Object> _parametersMap = 
    new ConcurrentHashMap(2);
}
