package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

/**
 * The error that stops a {@link SAXParser} parse. Stand-in for outside code: a
 * small working replacement written from the callers in this tree.
 */
public class XMLParseException
  extends SAXParseException
{
  /**
   * Creates the exception from the parse error reported by the underlying
   * parser, keeping its message and position.
   * @param cause the underlying error
   */
  public XMLParseException(SAXParseException cause)
  {
    super(cause.getMessage(), cause.getPublicId(), cause.getSystemId(),
          cause.getLineNumber(), cause.getColumnNumber(), cause);
  }
}
