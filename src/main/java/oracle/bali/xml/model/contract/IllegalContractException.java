package oracle.bali.xml.model.contract;

/**
 * Exception thrown by the ContractDefinition classes when
 * they find an illegal contract definition.
 */
public class IllegalContractException
      extends Exception
{

  /**
   * Creates the exception without a cause.
   */
  public IllegalContractException(String message)
  {
    this(message, null);
  }

  public IllegalContractException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
