package oracle.bali.xml.model;

/**
 * Immutable outcome of a precommit: a fatal exception makes it a failure, and a failure always
 * reports validation as failed too.
 */
public final class PrecommitResults
{
  public static final PrecommitResults createFailedResult(
    XmlCommitException fatalException
    )
  {
    return new PrecommitResults(fatalException, false);
  }
  
  public static final PrecommitResults createSuccesfulResult(
    boolean validationSucceeded
    )
  {
    // A successful precommit may still report failed validation; whether that blocks the commit is
    // decided by PrecommitOptions.
    return new PrecommitResults(null, validationSucceeded);
  }

  /** 
   * Returns whether the precommit operation succeeded and whether the
   * underlying document can continue with the commit operation.
   *
   * @return true if the precommit succeeded; false otherwise
   */
  public boolean precommitSucceeded()
  {
    // Success depends only on the absence of a fatal exception, not on validation.
    return (getFatalException() == null);
  }

  /**
   * If the precommit operation resulted in a fatal exception, this method
   * returns the exception.
   * 
   * @return XmlCommitException that was thrown; null if none thrown
   */
  public XmlCommitException getFatalException()
  {
    return _fatalException;
  }
  
  /**
   * Returns whether the precommit validation succeeded.
   * 
   * @return true if the precommit validation succeeded; false otherwise
   */
  public boolean validationSucceeded()
  {
    return _validationSucceeded;
  }

  private PrecommitResults(
    XmlCommitException fatalException, 
    boolean validationSucceeded
    )
  {
    super();
    _fatalException = fatalException;
    _validationSucceeded = validationSucceeded;
  }
  
  private final XmlCommitException _fatalException;
  private final boolean _validationSucceeded; 
}
