package oracle.bali.xml.model.traversal;

import java.util.List;
import java.util.Stack;

import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A traversal handler that dispatches to the traversal handlers which the
 * model's XmlMetadataResolver associates with each node.<p>
 * 
 * The handlers of a node are run in order on a start node, and in the same
 * order on the matching end node. On a start node, the handlers of each of
 * the node's attributes also get a start node call.<p>
 */
public class XmlTraversalHandler
  implements TraversalHandler
{
  @Override
  public void handleStartNode(
    XmlModel model, Node node, MutableTraversalData data)
  {
    // Each node gets its handlers from the model's resolver; a null list means no handlers.
    XmlMetadataResolver resolver = model.getXmlMetadataResolver();
    List<TraversalHandler> handlers = resolver.getTraversalHandlers(node);
    
    // The node's own handlers are called first, then the handlers of its attributes.
    _handleStartNode(handlers, model, node, data);
    
    // remember the handlers (even if null) so the matching end node
    // call can run them
    _handlerStack.push(handlers);
    
    // attributes get a start node call only
    NamedNodeMap attrs  = node.getAttributes();
    
    if (attrs != null)
    {    
      for (int i=0; i<attrs.getLength(); ++i)
      {
        Node attr = attrs.item(i);
        
        // Attribute handlers are not pushed, so attributes never get an end node call.
        handlers = resolver.getTraversalHandlers(attr);          
        _handleStartNode(handlers, model, attr, data);
      }
    }
  }

  @Override
  public void handleEndNode(XmlModel model, Node node, MutableTraversalData data)
  {
    List<TraversalHandler> handlers = _handlerStack.pop();
    
    if (handlers != null)
    {    
      for (TraversalHandler handler : handlers)
      {
        handler.handleEndNode(model, node, data);
      }
    }
  }
  
  private void _handleStartNode(
    List<TraversalHandler> handlers,
    XmlModel model, Node node, MutableTraversalData data) 
  {
    if (handlers != null)
    {      
      for (TraversalHandler handler : handlers)
      {
        handler.handleStartNode(model, node, data);
      }
    }
  }
  
  /**
   * One instance holds traversal state, so it must not be shared across concurrent or interleaved
   * traversals.
   */
  Stack<List<TraversalHandler>> _handlerStack = new Stack<List<TraversalHandler>>();
}
