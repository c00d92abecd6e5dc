package oracle.bali.xml.dom.util;

import oracle.bali.xml.dom.AbstractNode;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A node that is no node: a marker to store where a node reference is
 * expected, distinct from null (for example "not in any tree" for a
 * parent link, or "removed" for a map entry).  It has no node type (0), no
 * owner document, no parent and no siblings.
 */
public final class DummyNode extends AbstractNode
{
  /**
   * The one instance.
   */
  public static final Node INSTANCE = new DummyNode();

  /**
   * @return "#dummy"
   */
  public String getNodeName()
  {
    // The leading "#" follows the DOM style for names of nodes that have no name of their own.
    return "#dummy";
  }

  /**
   * @return null
   */
  public String getNodeValue()
  {
    return null;
  }

  /**
   * @throws DOMException NO_MODIFICATION_ALLOWED_ERR
   */
  public void setNodeValue(String nodeValue)
  {
    throw getNoModificationException();
  }

  /**
   * @return 0, no DOM node type
   */
  public short getNodeType()
  {
    // Zero matches none of the Node type constants, so code switching on the type never takes the
    // marker for a real node.
    return 0;
  }

  /**
   * @return null
   */
  public Node getParentNode()
  {
    return null;
  }

  /**
   * @return null
   */
  public Node getPreviousSibling()
  {
    return null;
  }

  /**
   * @return null
   */
  public Node getNextSibling()
  {
    return null;
  }

  /**
   * @return null
   */
  public Document getOwnerDocument()
  {
    return null;
  }

  @Override
  public String toString()
  {
    return "DummyNode";
  }

  /**
   * Private so that INSTANCE stays the only one and callers can test for the marker with ==.
   */
  private DummyNode()
  {
  }
}
