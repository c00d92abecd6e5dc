package oracle.bali.xml.dom.tracking;

import org.w3c.dom.Node;

/**
 * Told of each tracked read or write of a DOM node.
 */
public abstract class TrackingEventHandler
{
  /**
   * Called before the node is read.
   */
  public abstract void handleRead(Node n);

  /**
   * Called before the node is written.
   */
  public abstract void handleWrite(Node n);
}
