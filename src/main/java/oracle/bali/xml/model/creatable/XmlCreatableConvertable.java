package oracle.bali.xml.model.creatable;

import java.util.List;

import oracle.bali.xml.model.AbstractModel;

import org.w3c.dom.Node;

/**
 * This interface allows convert capabilities to be associated with an
 * XmlCreatable. Its methods are called when the user has selected nodes and
 * invoked a popup menu, allowing the creatable object to apply its full
 * resolution capabilities to determine whether its conversion can
 * be legally applied to the specified nodes. 
 *
 *
 */
public interface XmlCreatableConvertable {
  /**
   * Using the specified list of nodes, this method should compute the set of
   * <code>Convertables</code> that can be used on the nodes and return a list of those
   * nodes that are implied as being required and are legal target nodes.
   *
   * @param model the model within which the convert operation will be performed
   * @param nodes the nodes which will be convert by this transformation if it is legal
   * 
   * @return List&lt;Node&gt; a list of nodes that can be converted by
   *         this conversion, or null if none exists
   */
  public List<Node> getConvertNodes(AbstractModel model, List nodes);

  /**
   * Convert the node indicated by this <code>Convertable</code> object.
   *
   * @param model the model within which the convert operation will be performed
   * @param node  the node to which the user has applied a convert
   */
  public boolean doConvert(AbstractModel model, Node node);


}
