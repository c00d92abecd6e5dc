package oracle.bali.xml.model.traversal;

import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Node;

/**
 * A traversal handler is a class that performs work on a XmlModel node during
 * traversal.
 */
public interface TraversalHandler
{
  /**
   * Callback for start of visitation of a node
   * @param model the model
   * @param node the node
   * @param data a TraversalData for the model being traversed
   */
  public void handleStartNode(
    XmlModel model, 
    Node node, 
    MutableTraversalData data);
  
  /**
   * Callback for end of visitation of a node.
   * @param model the model
   * @param node the node
   * @param data a MutableTraversalData for the model being traversed
   */
  public void handleEndNode(
    XmlModel model, 
    Node node, 
    MutableTraversalData data);
}
