package oracle.bali.xml.dom.view.standalone;

import org.w3c.dom.Node;

/**
 * A node that stands in a view for a node of another tree.
 */
public interface ProxyingNode
{
  /**
   * @return the node this one stands for
   */
  public Node getProxiedNode();
}
