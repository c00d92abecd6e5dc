package oracle.bali.xml.model.message;

import java.util.logging.Level;

import oracle.bali.xml.model.XmlModel;

/**
 * A SimpleMessage is an XmlModelMessage which has no associated text or
 * text offsets.
 */
public class SimpleMessage
  extends XmlModelMessage
{
  
  /**
   * Returned as the message type for every SimpleMessage, whatever its category or level.
   */
  public static final String XML_SIMPLE_MESSAGE =
    "XML-MESSAGE-TYPE-SIMPLE";

  /**
   * Creates a SimpleMessage with the provided category
   * @param model the model
   * @param category the category
   * @param level the Level
   * @param description short description
   * @param cause the cause or null
   */
  public SimpleMessage(
    XmlModel model,
    MessageCategory category,
    Level level,
    String description,
    Object cause)
  {
    // No related node is supplied, so the inherited offsets are always -1 and getLength is 0.
    super(model);
    
    _category = category;
    _level = level;
    _description = description;
    // The cause is only stored and returned; it plays no part in level, severity or text.
    _cause = cause;
  }
  

  public MessageCategory getCategory()
  {
    return _category;
  }

  public Level getLevel()
  {
    return _level;
  }

  public String getShortDescription()
  {
    return _description;
  }
  
  @Override
  public Object getCause()
  {
    return _cause;
  }
  
  @Override
  public String getMessageTypeImpl()
   {
    return XML_SIMPLE_MESSAGE;
   }
  

  private final MessageCategory _category;
  private final Level _level;
  private final String _description;
  private final Object _cause;
}
