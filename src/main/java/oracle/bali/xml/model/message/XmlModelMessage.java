package oracle.bali.xml.model.message;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.Action;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.javatools.status.Issue;
import oracle.javatools.status.Severity;

import org.w3c.dom.Node;

/**
 * A message associated with an XmlModel.
 */
public abstract class XmlModelMessage
  implements Issue
{
  /**
   * Java logging level for errors.  NOTE: This does not necessarily represent
   * one or more invalid nodes.  This level typically means that a model is
   * incomplete.
   */
  public static final Level ERROR = Level.SEVERE;

  /**
   * Java logging level for warnings. This typically means that a model is
   * valid, but is likely to be incorrect.
   */
  public static final Level WARNING = Level.WARNING;

  /**
   * Java logging level for informational messages; these map to Severity.ADVISORY.
   */
  public static final Level INFO = Level.INFO;
  
  /**
   * Constant value used to identify message types that have no known
   * subclass.
   */
  public static final String XML_MODEL_MESSAGE_TYPE_UNKNOWN =
    "XML-MODEL-MESSAGE-TYPE-UNKNOWN";


  /**
   * Returns the level of this message.
   */
  public abstract Level getLevel();


  /**
   * Returns the short description of this message.  The short description
   * should be text that does not denote node-specific information.
   */
  public abstract String getShortDescription();

  /**
   * Returns the category of this message.
   */
  public abstract MessageCategory getCategory();

  /** 
   * Returns the starting text offset of the related node, or -1 if
   * there is no text offset for the node.
   * @see #getRelatedNode()
   * @see #getTextEndOffset()
   */
  public int getTextStartOffset()
  {
    return _textOffset(getRelatedNode(), true);
  }


  /** 
   * Returns the ending text offset of the related node, or -1 if
   * there is no text offset for the node.
   * @see #getRelatedNode()
   * @see #getTextStartOffset()
   */
  public int getTextEndOffset()
  {
    return _textOffset(getRelatedNode(), false);
  }
  

  /**
   * Returns the Node source of thisMessage, or null if this message is 
   * not related to any one node of the model.
   */
  public Node getRelatedNode()
  {
    return null;
  }

  /**
   * Returns a long description of this message.  This can
   * be displayed in hover text.  By default, this method simply returns 
   * the short description.
   */
  public String getLongDescription()
  {
    return getShortDescription();
  }
  

  /**
   * Returns this message's cause, or null if no cause was provided.  
   * @see SimpleMessage
   */
  public Object getCause()
  {
    return null;
  }


  /**
   * Returns true if the level of this message is at least the level
   * specified by argument.  If the message is a warning or an error and
   * the minimum level argument is WARNING, this method will return true.
   * @see #ERROR
   * @see #WARNING
   * @see #INFO
   */
  public final boolean isAtLeastLevel(Level minLevel)
  {
    // Compares numeric level values, so custom Level instances between the standard ones are
    // ordered by value too.
    return getLevel().intValue() >= minLevel.intValue();
  }


  /**
   * Returns true if the level of this message is exactly the level
   * specified by argument.
   */
  public final boolean isExactLevel(Level level)
  {
    return getLevel().intValue() == level.intValue();
  }

  /**
   * Returns true if this is an error message.
   */
  public final boolean isError()
  {
    // Any level at or above SEVERE counts as an error.
    return isAtLeastLevel(ERROR);
  }


  /**
   * Returns true if this is a warning message.
   */
  public final boolean isWarning()
  {
    // Exact match: an error is not also reported as a warning here, unlike isAtLeastWarning.
    return isExactLevel(WARNING);
  }


  /**
   * Returns true if this is an error message or a warning.
   */
  public final boolean isAtLeastWarning()
  {
    return isAtLeastLevel(WARNING);
  }

  /**
   * Returns true if this message is either an error, a warning or an
   * info message.
   */
  public final boolean isAtLeastInfo()
  {
    return isAtLeastLevel(INFO);
  }
  

  /**
   * Returns a string representation of this message.
   */
  public String toString()
  {
    String hasNodeFmt = "{0}: {1} [ node = {2} ]";
    String noNodeFmt = "{0}: {1}";
    
    Node node = getRelatedNode();

    if (node == null)
    {
      return FastMessageFormat.formatMessage(noNodeFmt, 
                                             new Object[] {getLevel().getLocalizedName(), 
                                             getLongDescription()});
    }

    return FastMessageFormat.formatMessage(hasNodeFmt,
                                           new Object[] {getLevel().getLocalizedName(), 
                                            getLongDescription(), node.getNodeName()});
  }


  // interface Issue implementation
  
  public final XmlModel getModel()
  {
    return _model;
  }
  
  
  public String getMessage()
  {
    return getShortDescription();
  }
  
  
  public final String getMessageType() 
  {
    String msgType = getMessageTypeImpl();
    
    if( msgType != null )
    {
      return msgType;
    }
    
    return XmlModelMessage.XML_MODEL_MESSAGE_TYPE_UNKNOWN;
  }
  
  /**
   * Returns an additional message type indentifier that may be associated
   * with subclasses of XmlModelMessage.
   * 
   * @return An additional identifier. 
   */
  public String getMessageTypeImpl() 
  {
    return null;
  }
  
  public Map<String, Object> getParameters()
  {
    return Collections.emptyMap();
  }
  
  public String getHtmlMessage()
  {
    return getShortDescription();
  }
  

  public Severity getSeverity()
  {
    // Only the three standard levels map to a severity; any other level, including FINE or a
    // custom level, gives UNKNOWN.
    if( Level.SEVERE.equals( getLevel()) )
    {
      return Severity.ERROR;
    }
    
    if( Level.WARNING.equals( getLevel()) )
    {
      return Severity.WARNING;
    }
    
    if( Level.INFO.equals( getLevel()) )
    {
      return Severity.ADVISORY;
    }    

    return Severity.UNKNOWN;
  }

  public boolean couldBeResolvedByAddingNodes()
  {
    return false;
  }

  
  public int getOffset()
  {
    return getTextStartOffset();
  }


  public int getLength()
  {
    // With no related node both offsets are -1, giving a length of 0; an offset of 100 to 112
    // gives 12.
    return getTextEndOffset() - getTextStartOffset();
  }


  public Object getConstruct()
  {
    return getRelatedNode();
  }


  public boolean hasTransforms()
  {
    return false;
  }


  public List<? extends Action> getTransforms()
  {
    return Collections.emptyList();  
  }

  // end interface Issue implementation

  
  protected XmlModelMessage(
    XmlModel model)
  {
    _model = model;
  }
  

  private final XmlModel _model;


  /**
   * Text offsets are read under the model's read lock; the finally block releases the lock even
   * when the offset lookup throws. Returns -1 for a null node, the document node, or when no
   * position can be built.
   */
  private int _textOffset(
    Node node,
    boolean isBefore)
  {
    if (node != null)
    {
      _model.acquireReadLock();
      try
      {
        DomPosition pos = null;
        switch (node.getNodeType())
        {
          // An attribute gets an inside-or-before or inside-or-after position rather than the
          // before or after position used for other nodes.
          case Node.ATTRIBUTE_NODE:
            if (isBefore)
            {
              pos = DomPositionFactory.createInsideOrBeforePosition(node);
            }
            else
            {
              pos = DomPositionFactory.createInsideOrAfterPosition(node);
            }
            break;

          case Node.DOCUMENT_NODE:
            // no text offset for the document itself
            break;

          default:
            // 1 = before the node's start, 2 = after the node's end
            int relative = isBefore ? 1 : 2;
            pos = DomPositionFactory.createDomPosition(node, relative);
        }

        if (pos != null)
        {
          return _model.getTextOffset(pos);
        }
      }
      finally
      {
        _model.releaseReadLock();
      }
    }

    return -1;
  }
}
