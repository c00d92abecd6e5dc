package oracle.bali.xml.validator;

import oracle.bali.xml.grammar.resolver.GrammarResolver;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A validation context that hands every problem to a SAX error handler:
 * errors to <code>error</code>, warnings and information to
 * <code>warning</code>.
 */
public class ErrorHandlerValidationContext
  extends ValidationContext
{
  /**
   * Creates a context that validates against the grammars of the resolver
   * and reports to the error handler.
   */
  public ErrorHandlerValidationContext(GrammarResolver grammarResolver,
                                       ErrorHandler errorHandler)
  {
    super(grammarResolver);
    // The handler is wrapped once, here, so every report is counted: the validator's through
    // reportError and a callback's through getErrorHandler.
    _errorHandler = new CountingErrorHandler(errorHandler);
  }

  /**
   * Returns the error handler; what goes through it is counted, so that the
   * validator knows whether errors were reported, also by callbacks.
   */
  @Override
  public ErrorHandler getErrorHandler()
  {
    return _errorHandler;
  }

  /**
   * Forwards to the given handler and counts the errors.
   */
  private final class CountingErrorHandler
    implements ErrorHandler
  {
    CountingErrorHandler(ErrorHandler target)
    {
      _target = target;
    }

    public void warning(SAXParseException exception)
      throws SAXException
    {
      // Warnings are forwarded but not counted, so they alone never show as errors.
      _target.warning(exception);
    }

    public void error(SAXParseException exception)
      throws SAXException
    {
      // The error is counted before forwarding, so it still counts if the target throws.
      __errorReported();
      _target.error(exception);
    }

    public void fatalError(SAXParseException exception)
      throws SAXException
    {
      // Fatal errors count the same way as errors.
      __errorReported();
      _target.fatalError(exception);
    }

    private final ErrorHandler _target;
  }

  private final ErrorHandler _errorHandler;
}
