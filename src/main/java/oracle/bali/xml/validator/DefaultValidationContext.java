package oracle.bali.xml.validator;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.resolver.GrammarResolver;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;

/**
 * A validation context for validating outside a model: the grammar checks,
 * plus one optional callback that validates every node beyond the grammar.
 */
public class DefaultValidationContext
  extends ErrorHandlerValidationContext
{
  /**
   * Creates a context.
   * @param grammarResolver supplies the grammars to validate against
   * @param errorHandler receives the problems found
   * @param callback called for the document, each element and each
   *        attribute that is validated (may be null)
   */
  public DefaultValidationContext(GrammarResolver grammarResolver,
                                  ErrorHandler errorHandler,
                                  ValidatorCallback callback)
  {
    super(grammarResolver, errorHandler);
    // The callback may be null. Each hook then adds nothing beyond the grammar checks.
    _callback = callback;
  }

  @Override
  public void performAdditionalValidation(PerValidationState validationState,
                                          Document document)
  {
    // getErrorHandler gives the counting wrapper, so errors the callback reports count toward the
    // validator's error total.
    if (_callback != null)
      _callback.validateDocument(document, getErrorHandler());
  }

  @Override
  public void performAdditionalValidation(PerValidationState validationState,
                                          Element element,
                                          ElementDef elementDef,
                                          int processingRule,
                                          boolean deep)
  {
    // The callback gets every element, whatever elementDef, processingRule or deep say,
    // PROCESS_SKIP included.
    if (_callback != null)
      _callback.validateElement(element, getErrorHandler());
  }

  @Override
  public void performAdditionalValidation(PerValidationState validationState,
                                          Attr attribute,
                                          AttributeDef attributeDef,
                                          int processingRule)
  {
    // As with elements, the attribute goes to the callback whatever its processingRule.
    if (_callback != null)
      _callback.validateAttribute(attribute, getErrorHandler());
  }

  private final ValidatorCallback _callback;
}
