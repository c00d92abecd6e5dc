package oracle.bali.xml.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * An error handler that keeps the errors it receives, in order, so that they
 * can be looked at after the validation.  Warnings are not kept.
 */
public class ValidationErrorLog
  implements ErrorHandler
{
  /**
   * Creates an empty log.
   */
  public ValidationErrorLog()
  {
  }

  /**
   * Returns the errors and fatal errors received so far, oldest first.
   */
  public List<SAXParseException> getErrors()
  {
    // This is a read-only view, not a copy, so errors received later show up in it.
    return Collections.unmodifiableList(_errors);
  }

  /**
   * Warnings are dropped, so getErrors holds only errors and fatal errors.
   */
  public void warning(SAXParseException exception)
  {
  }

  public void error(SAXParseException exception)
  {
    _errors.add(exception);
  }

  public void fatalError(SAXParseException exception)
  {
    // Fatal errors go into the same list as errors, in arrival order.
    _errors.add(exception);
  }

  private final List<SAXParseException> _errors = new ArrayList<SAXParseException>();
}
