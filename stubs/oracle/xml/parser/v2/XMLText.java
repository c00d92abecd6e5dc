package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

/**
 * The text node of an {@link XMLDocument}. Stand-in for outside code: a small
 * working replacement over Xerces, written from the callers in this tree.
 */
public class XMLText
  extends TextImpl
{
  /**
   * Creates a text node.
   * @param document the owner document
   * @param data the text
   */
  protected XMLText(CoreDocumentImpl document, String data)
  {
    super(document, data);
  }
}
