package oracle.bali.xml.validator;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.resolver.GrammarResolver;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * What a validation runs against: the grammars (through the grammar
 * resolver), where the problems go (the error handler), and hooks for
 * validation beyond the grammar.
 * <p>
 * The {@link Validator} reports every problem through
 * {@link #reportError} or {@link #reportWarning}, and calls the
 * <code>performAdditionalValidation</code> hooks once for the document,
 * each element and each attribute it validates, an element before its
 * attributes and its children.
 */
public abstract class ValidationContext
{
  /**
   * Creates a context over the grammars of the resolver.
   */
  protected ValidationContext(GrammarResolver grammarResolver)
  {
    // The resolver is kept as given and is not checked for null.
    _grammarResolver = grammarResolver;
  }

  /**
   * Returns the grammar resolver that supplies the grammars to validate
   * against.
   */
  public GrammarResolver getGrammarResolver()
  {
    return _grammarResolver;
  }

  /**
   * Returns the error handler that receives the problems found.
   */
  public abstract ErrorHandler getErrorHandler();

  /**
   * Reports a warning.
   */
  public void reportWarning(PerValidationState validationState,
                            ValidationException exception)
  {
    // Problems are reported through the handler instead of thrown, so one validation can report
    // many.
    try
    {
      // The handler's warning takes a SAXParseException, which is why a ValidationException can be
      // passed straight in.
      getErrorHandler().warning(exception);
    }
    catch (SAXException e)
    {
      // the handler can't stop the validation; go on with the next check
    }
  }

  /**
   * Reports a warning built from its parts.
   * @param validationState the state of the current validation
   * @param type the type of problem (a ValidationException type code)
   * @param message the text of the warning
   * @param invalidNode the node the warning concerns
   * @param relatedObject an object related to the warning, such as the name
   *        of a missing attribute (may be null)
   */
  public void reportWarning(PerValidationState validationState,
                            int type,
                            String message,
                            Node invalidNode,
                            Object relatedObject)
  {
    ValidationException exception =
      new ValidationException(type, message, invalidNode);
    // The related object is set before reporting, so the handler sees it on the exception.
    exception.setRelatedObject(relatedObject);
    // This goes through the exception overload, so a subclass that overrides that one sees these
    // warnings too.
    reportWarning(validationState, exception);
  }

  /**
   * Reports an error.
   */
  public void reportError(PerValidationState validationState,
                          ValidationException exception)
  {
    try
    {
      // This method does not count the error itself. It is counted only if the handler calls
      // __errorReported, as ErrorHandlerValidationContext's does.
      getErrorHandler().error(exception);
    }
    catch (SAXException e)
    {
      // the handler can't stop the validation; go on with the next check
    }
  }

  /**
   * Reports an error built from its parts.
   * @param validationState the state of the current validation
   * @param type the type of problem (a ValidationException type code)
   * @param message the text of the error
   * @param invalidNode the node the error concerns
   * @param relatedObject an object related to the error, such as the name
   *        of a missing attribute (may be null)
   * @param source the exception that caused the error (may be null)
   */
  public void reportError(PerValidationState validationState,
                          int type,
                          String message,
                          Node invalidNode,
                          Object relatedObject,
                          Exception source)
  {
    // source becomes the cause of the reported exception.
    ValidationException exception =
      new ValidationException(type, message, invalidNode, source);
    exception.setRelatedObject(relatedObject);
    // This goes through the exception overload, so overriding that one covers errors built from
    // parts too.
    reportError(validationState, exception);
  }

  /**
   * Hook for validation of the document node beyond the grammar; does
   * nothing by default.
   */
  public void performAdditionalValidation(PerValidationState validationState,
                                          Document document)
  {
  }

  /**
   * Hook for validation of an element beyond the grammar; does nothing by
   * default.
   * @param validationState the state of the current validation
   * @param element the element
   * @param elementDef the declaration the element was validated against, or
   *        null if there is none
   * @param processingRule how the grammar asks the element to be validated:
   *        Wildcard.PROCESS_STRICT, PROCESS_LAX or PROCESS_SKIP
   * @param deep true if the validation goes on into the element's children
   */
  public void performAdditionalValidation(PerValidationState validationState,
                                          Element element,
                                          ElementDef elementDef,
                                          int processingRule,
                                          boolean deep)
  {
  }

  /**
   * Hook for validation of an attribute beyond the grammar; does nothing by
   * default.
   * @param validationState the state of the current validation
   * @param attribute the attribute
   * @param attributeDef the declaration the attribute was validated against,
   *        or null if there is none
   * @param processingRule how the grammar asks the attribute to be
   *        validated: Wildcard.PROCESS_STRICT, PROCESS_LAX or PROCESS_SKIP
   */
  public void performAdditionalValidation(PerValidationState validationState,
                                          Attr attribute,
                                          AttributeDef attributeDef,
                                          int processingRule)
  {
  }

  /**
   * Counts one more error that went to the error handler.
   */
  final void __errorReported()
  {
    // Nothing shown resets the count, so it only grows. To tell whether one validation found
    // errors, compare the count before and after it.
    _errorCount++;
  }

  /**
   * Returns the number of errors that went to the error handler so far.
   */
  final int __getErrorCount()
  {
    // The method is package private and final, so only the validator package reads the count and
    // subclasses cannot change it.
    return _errorCount;
  }

  private final GrammarResolver _grammarResolver;
  /**
   * This is a plain int with no synchronization.
   */
  private int _errorCount;
}
