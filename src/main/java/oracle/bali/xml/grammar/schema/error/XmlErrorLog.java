package oracle.bali.xml.grammar.schema.error;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * An ErrorHandler that keeps the warnings, errors and fatal errors a parser
 * reports, each with its message and position.  It never throws, so a parser
 * goes on as far as it can.
 */
public class XmlErrorLog
  implements ErrorHandler
{
  public XmlErrorLog()
  {
  }

  /**
   * Records a warning.
   * @param exception the warning
   */
  public void warning(SAXParseException exception)
  {
    // Each kind is kept in its own list. Order within a kind is kept, but order across kinds is
    // not.
    _warnings.add(new Error(exception));
  }

  /**
   * Records an error.
   * @param exception the error
   */
  public void error(SAXParseException exception)
  {
    _errors.add(new Error(exception));
  }

  /**
   * Records a fatal error.
   * @param exception the fatal error
   */
  public void fatalError(SAXParseException exception)
  {
    _fatalErrors.add(new Error(exception));
  }

  /**
   * Returns the errors recorded so far, in the order they were reported.
   */
  public Error[] getErrors()
  {
    // The array is new on each call, so changing it leaves the log untouched.
    return _errors.toArray(new Error[_errors.size()]);
  }

  /**
   * Returns the fatal errors recorded so far, in the order they were
   * reported.
   */
  public Error[] getFatalErrors()
  {
    return _fatalErrors.toArray(new Error[_fatalErrors.size()]);
  }

  /**
   * Returns the warnings recorded so far, in the order they were reported.
   */
  public Error[] getWarnings()
  {
    return _warnings.toArray(new Error[_warnings.size()]);
  }

  /**
   * One recorded problem.
   */
  public static class Error
  {
    /**
     * Returns the line of the problem, starting at 1, or -1 if unknown.
     */
    public int getLine()
    {
      return _line;
    }

    /**
     * Returns the column of the problem, starting at 1, or -1 if unknown.
     */
    public int getColumn()
    {
      return _column;
    }

    /**
     * Returns the message of the problem.
     */
    public String getMessage()
    {
      return _message;
    }

    public String toString()
    {
      return "<Line " + _line + ", Column " + _column + ">: " + _message;
    }

    Error(SAXParseException exception)
    {
      // SAX gives -1 when the position is unknown.
      _line = exception.getLineNumber();
      _column = exception.getColumnNumber();
      // A problem reported without a message is described by the exception.
      String message = exception.getMessage();
      _message = (message != null) ? message : exception.toString();
    }

    private final int _line;
    private final int _column;
    private final String _message;
  }

  private final List<Error> _warnings = new ArrayList<Error>();
  private final List<Error> _errors = new ArrayList<Error>();
  private final List<Error> _fatalErrors = new ArrayList<Error>();
}
