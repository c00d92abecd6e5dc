package oracle.bali.xml.share.text;

/**
 * Exception thrown by XmlTextSource implementations if attempt to edit
 * occurs with a read only text source.
 */
public class XmlTextSourceReadOnlyException extends java.lang.RuntimeException
{
  /**
   * Construct an XmlTextSourceReadOnlyException, with <code>cause</code> specifying the
   * exception that caused this condition to be detected.
   */

  public XmlTextSourceReadOnlyException( Throwable cause ) {
    // This is unchecked, so edit and lock calls can throw it without callers declaring it.
    super( cause );
  }
}
