package oracle.bali.xml.model;

public abstract class XmlCommitException extends Exception
{
  /**
   * Exception constructor; the source model is required.
   */
  protected XmlCommitException(XmlModel source, String msg, Throwable cause)
  {
    super(msg, cause);

    // A null source is rejected, so getSource never returns null.
    if (source == null)
      throw new IllegalArgumentException("Source of Exception required");

    _source = source;
  }

  /**
   * Retrieve the source model of the error.
   */
  public XmlModel getSource()
  {
    return _source;
  }

  /**
   * Specifies whether this was a validation failure.
   */
  public boolean isValidationFailure()
  {
    // Subclasses that represent validation failures return true.
    return false;
  }
  
  private XmlModel _source;
}
