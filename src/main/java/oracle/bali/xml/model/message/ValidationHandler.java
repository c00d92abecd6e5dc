/*
 * Acts as a SAX ErrorHandler that turns each reported problem into an XmlModelMessage and appends
 * it to itself, so after validation the handler is the resulting issue list with its counts
 * already tallied. ValidationExceptions become ValidationExceptionMessages, which carry their own
 * category. Any other SAXParseException becomes a SimpleMessage in the category given to the
 * constructor.
 */
package oracle.bali.xml.model.message;

import java.util.logging.Level;

import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.validator.ValidationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validation handler that creates XmlModelMessages out of ValidationExceptions.
 */
public class ValidationHandler
  extends SimpleXmlModelMessageIssueList
  implements ErrorHandler
{
  /**
   * Creates a ValidationHandler for the given model and category.
   */
  public ValidationHandler(
    XmlModel model,
    MessageCategory category)
  {
    _model = model;
    _category = category;
  }

  /**
   * Warnings of one validation type are recorded at INFO level, which the base message maps to
   * ADVISORY severity, so they normally raise the advisory count instead of the warning count.
   */
  public void warning(
    SAXParseException exception)
    throws SAXException
  {
    Level level = XmlModelMessage.WARNING;
    
    if(_isWarningActuallyInfo(exception))
    {
      level = XmlModelMessage.INFO;
    }
    
    _create(exception, level);
  }

  public void error(
    SAXParseException exception)
    throws SAXException
  {
    _create(exception, XmlModelMessage.ERROR);
  }

  /**
   * Fatal errors get the same ERROR level as ordinary errors, and no callback rethrows, so each
   * problem is kept as a message rather than raised.
   */
  public void fatalError(
    SAXParseException exception)
    throws SAXException
  {
    _create(exception, XmlModelMessage.ERROR);
  }
  
  private boolean _isWarningActuallyInfo(
    SAXParseException exception)
  {
    if(exception instanceof ValidationException)
    {
      ValidationException valEx = (ValidationException) exception;
      
      int exType = valEx.getType();
      
      // validation exception type 11 is reported as info
      if(exType == 11)
      {
        return true;
      }
    }
    
    return false;
  }


  private void _create(
    SAXParseException exception,
    Level level)
  {
    XmlModelMessage msg;
    if (exception instanceof ValidationException)
    {
      msg = new ValidationExceptionMessage(_model, 
                                           (ValidationException)exception, 
                                           level);
    }
    else
    {
      msg = new SimpleMessage(_model, _category, level,
                              exception.getLocalizedMessage(), exception);
    }

    addMessage(msg);
  }

  private final MessageCategory _category;
  private final XmlModel _model;
}
