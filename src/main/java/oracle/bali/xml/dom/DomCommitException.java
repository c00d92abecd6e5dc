package oracle.bali.xml.dom;

/**
 * This class captures a problem returned by
 * DomModel.precommitTransaction().
 */
public abstract class DomCommitException extends Exception
{
  /**
   * The class is abstract, so each kind of commit problem is its own subclass. The cause is
   * optional.
   */
  protected DomCommitException(String message)
  {
    super(message);
  }


  protected DomCommitException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
