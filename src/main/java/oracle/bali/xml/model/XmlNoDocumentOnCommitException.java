package oracle.bali.xml.model;

/**
 * Exception thrown when commiting a transaction has no document present.
 */
public class XmlNoDocumentOnCommitException extends XmlCommitException
{
  public XmlNoDocumentOnCommitException (XmlModel model)
  {
    // The message is looked up from the model, so the model must be non-null.
    super(model, model.getTranslatedString("XML_MODEL_INVALID.NO_DOCUMENT_REASON"), null);
  }
  
  /**
   * Always true, so this commit failure is reported as a validation failure.
   */
  public boolean isValidationFailure()
  {
    return true;
  }
}
