package oracle.bali.xml.grammar;

/**
 * Reports a value a type does not accept, or a grammar that cannot be used.
 */
public class GrammarException
  extends Exception
{
  public GrammarException(String message)
  {
    super(message);
  }

  /**
   * Keeps the lower-level failure as the cause, returned by getCause().
   */
  public GrammarException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
