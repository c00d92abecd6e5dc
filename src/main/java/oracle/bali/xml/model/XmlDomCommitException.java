package oracle.bali.xml.model;

import oracle.bali.xml.dom.DomCommitException;

public class XmlDomCommitException extends XmlCommitException
{
  /**
   * Exception constructor, wrapping the DOM commit failure.
   */
  public XmlDomCommitException(XmlModel source, DomCommitException cause)
  {
    // The message is taken from the cause, so the cause must not be null.
    super(source, cause.getMessage(), cause);
  }
}
