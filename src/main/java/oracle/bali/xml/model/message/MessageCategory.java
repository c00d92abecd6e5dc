package oracle.bali.xml.model.message;

/**
 * An object for matching and storing XmlModelMessages of a certain type.
 * @see XmlModelMessage#getCategory()
 * @see XmlModelMessageLog
 */
public final class MessageCategory 
{
  
  /**
   * The category for parsing messages.
   * @see oracle.bali.xml.model.message.DomParseProblemMessage
   */
  public static final MessageCategory PARSING = 
    new MessageCategory("parsing");

  /**
   * Messages about a model's grammatical validity.
   * @see oracle.bali.xml.model.message.ValidationExceptionMessage
   */
  public static final MessageCategory GRAMMAR_VALIDITY =
    new MessageCategory("grammar validity");
    
  /**
   * Creates a MessageCategory instance with the provided debug string.
   */
  public MessageCategory(String debugStr)
  {
    // Only used in toString; categories compare by identity, so two instances with the same string
    // are still different categories.
    _debugStr = debugStr;
  }
  
  public String toString()
  {
    return "MessageCategory(" + _debugStr + ")";
  }

  private final String _debugStr;
}
