/*
 * Adapts a validator's ValidationException into an XmlModelMessage in the GRAMMAR_VALIDITY
 * category, with the level chosen by whoever creates it. Description, related node, message type
 * and parameters are forwarded to the exception. The severity normally follows the level through
 * the base class unless the exception asks to be shown as incomplete.
 */
package oracle.bali.xml.model.message;

import java.util.Map;
import java.util.logging.Level;

import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.validator.ValidationException;
import oracle.javatools.status.Severity;

import org.w3c.dom.Node;

/**
 * An XmlModelMessage that's created for ValidationExceptions.
 */
public class ValidationExceptionMessage
  extends XmlModelMessage
{

  /**
   * Creates a ValidationExceptionMessage with the given ValidationException
   * and Level.
   */
  public ValidationExceptionMessage(
    XmlModel model,
    ValidationException ex,
    Level level)
  {
    super(model);
    _ex = ex;
    _level = level;
  }

  public MessageCategory getCategory()
  {
    return MessageCategory.GRAMMAR_VALIDITY;
  }

  public Level getLevel()
  {
    return _level;
  }

  public String getShortDescription()
  {
    return _ex.getLocalizedMessage();
  }

  @Override
  public String getLongDescription()
  {
    // The long text is the short description, plus a blank line and the inner message when the
    // exception wraps another one; for example "Bad value" wrapping "Not a number" gives "Bad
    // value", an empty line, then "Not a number".
    String longDescription = getShortDescription();

    Exception cause = _ex.getException();

    if (cause != null)
    {
      longDescription += "\n\n" + cause.getLocalizedMessage();
    }

    return longDescription;
  }
  
  @Override
  public Node getRelatedNode()
  {
    return _ex.getInvalidNode();
  }

  @Override
  public Object getCause()
  {
    return _ex;
  }
  
  @Override
  public String getMessageTypeImpl()
  {
    return _ex.getTypeString();
  }

  @Override
  public Map<String, Object> getParameters()
  {
    return _ex.getParameters();
  }   
  
  @Override
  public Severity getSeverity()
  {
    // the exception may ask to be shown as incomplete rather than by level
    if (_ex.displayAsIncompleteSeverity())
    {
      return Severity.INCOMPLETE;
    }
    
    return super.getSeverity();
  }


  @Override
  public boolean couldBeResolvedByAddingNodes()
  {
    return _ex.couldBeResolvedByAddingNodes();
  }


  private final ValidationException _ex;
  private final Level _level;
}
