package oracle.bali.xml.model.creatable;

import java.util.List;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.share.TransactionToken;

import org.w3c.dom.Node;

/**
 * This interface allows surround capabilities to be associated with an
 * XmlCreatable. Its methods are called when the user has selected nodes and
 * invoked a popup menu, allowing the creatable object to apply its full
 * resolution capabilities to determine whether its creation transformation can
 * be legally applied to the specified nodes. 
 *
 *
 */
public interface XmlCreatableSurroundable {
  /**
   * Using the specified list of nodes, this method should compute the set of
   * <code>XmlCreatables</code> that can be used to surround the nodes and return a list of those
   * nodes that are implied as being required and are legal target nodes.
   *
   * @param model the model within which the surround operation will be performed
   * @param nodes the nodes which will be surrounded by this transformation if it is legal
   * 
   * @return List&lt;Node&gt; a list of nodes that can be surrounded by
   *         this surroud, or null if none exists
   */
  public List<Node> getSurroundableNodes(AbstractModel model, List nodes);

  /**
   * Surround the list of nodes indicated by this <code>XmlCreatable</code> object
   * with the nodes in surroundableNodes.
   * You are expected to check the children nodes of the surroundingNode to ensure no loss of data.
   * This allows your plugin to determine how to handle these children.
   * Note: this framework does not perform this check itself but rather leaves this decision
   * to a creator of a plugin.
   *
   * @param model the model within which the surround operation will be performed
   * @param surroundingNode the node that will be used to surround the nodes
   * @param transaction the unique identifier to an edit
   * @param displayName the name of the surround action
   */
  public boolean doSurround(AbstractModel model, Node surroundingNode, TransactionToken transaction, String displayName);
}
