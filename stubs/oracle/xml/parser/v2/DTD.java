package oracle.xml.parser.v2;

/**
 * A document type definition. The callers in this tree only make empty ones to
 * give to {@link SAXParser#setDoctype}, which then stands for the document's
 * external subset. Stand-in for outside code: a small working replacement
 * written from the callers in this tree.
 */
public class DTD
{
  /**
   * Creates an empty DTD.
   */
  public DTD()
  {
  }
}
