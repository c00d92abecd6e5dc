package oracle.bali.xml.beanmodel.annotation;

/**
 * Thrown when a method or an annotation pair does not carry what a
 * {@link MethodIdentifier} needs.
 */
public class MethodIdentifierException
  extends Exception
{
  /**
   * @param message what is missing
   */
  public MethodIdentifierException(String message)
  {
    // It is checked, so callers of create and createFromMethod must catch or declare it.
    super(message);
  }
}
