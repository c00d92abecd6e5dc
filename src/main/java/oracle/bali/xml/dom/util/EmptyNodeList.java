package oracle.bali.xml.dom.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The NodeList with no nodes.
 */
public final class EmptyNodeList implements NodeList
{
  /**
   * The shared instance.
   */
  public static final NodeList INSTANCE = new EmptyNodeList();

  /**
   * @return null for every index
   */
  public Node item(int index)
  {
    // NodeList returns null for an index out of range, and with no nodes every index is out of
    // range.
    return null;
  }

  /**
   * @return 0
   */
  public int getLength()
  {
    return 0;
  }

  private EmptyNodeList()
  {
  }
}
