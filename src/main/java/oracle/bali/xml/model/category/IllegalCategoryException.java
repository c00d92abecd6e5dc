package oracle.bali.xml.model.category;

/**
 * Exception thrown by the CategoryDefinition classes when
 * they find an illegal category definition.
 */
public class IllegalCategoryException
      extends Exception
{

  /**
   * Creates the exception without a cause.
   */
  public IllegalCategoryException(String message)
  {
    this(message, null);
  }

  public IllegalCategoryException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
