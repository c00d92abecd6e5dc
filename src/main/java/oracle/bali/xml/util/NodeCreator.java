package oracle.bali.xml.util;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Creates a new node for a key, e.g. through a wizard that asks the user
 * for its content.  Metadata may supply one per key ("creation wizard").
 */
public interface NodeCreator
{
  /**
   * Creates the node.
   *
   * @param context the context of the document
   * @param key the key of the node to create
   * @param position where the node will be inserted
   * @param prototype a node created from the key that may be used as a
   *   starting point; may be null
   * @return the new node, not yet inserted, or null if creation was
   *   cancelled
   */
  public Node createNode(
    XmlContext  context,
    XmlKey      key,
    DomPosition position,
    Node        prototype);
}
