/*
 * Represents a DOM text node in the standalone tree. Its character data is kept through the
 * StandaloneCharacterData superclass, and it identifies itself by the fixed name "#text" and the
 * TEXT_NODE type.
 */
package oracle.bali.xml.dom.view.standalone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class StandaloneText extends StandaloneCharacterData
  implements Text
{
  /**
   * Creates a new standalone text node.
   */
  public StandaloneText(Document ownerDocument,
                        String   data)
  {
    super(ownerDocument, data);
  }

  /**
   * @return "#text"
   */
  public String getNodeName()
    throws DOMException
  {
    return "#text";
  }

  /**
   * @return Node.TEXT_NODE
   */
  public short getNodeType()
  {
    return Node.TEXT_NODE;
  }

  /**
   * Every call throws UnsupportedOperationException whatever the offset, so standalone text is
   * never split into two nodes.
   */
  public Text splitText(int offset)
    throws DOMException
  {
    throw new UnsupportedOperationException("DOM: splitText");
  }

  public String getWholeText()
  {
    __nyi();
    return null;
  }

  public boolean isElementContentWhitespace()
  {
    __nyi();
    return false;
  }

  public Text replaceWholeText(String content)
                        throws DOMException
  {
    __nyi();
    return null;
  }
}
