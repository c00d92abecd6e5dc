package oracle.bali.xml.validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;

/**
 * Extra validation that metadata attaches to a kind of node.  Each method is
 * called once for every node of its kind that is validated, and reports what
 * it finds to the error handler (usually as {@link ValidationException}s).
 */
public interface ValidatorCallback
{
  /**
   * Validates the document node.
   */
  public void validateDocument(Document document, ErrorHandler errorHandler);

  /**
   * Validates an element (its own content; its children get their own calls).
   */
  public void validateElement(Element element, ErrorHandler errorHandler);

  /**
   * Validates an attribute.
   */
  public void validateAttribute(Attr attribute, ErrorHandler errorHandler);
}
