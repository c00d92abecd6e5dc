package oracle.bali.xml.model.dependency;

import java.util.Collection;

import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.traversal.MutableTraversalData;
import oracle.bali.xml.model.traversal.TraversalHandler;

import org.w3c.dom.Node;

/**
 * Abstract base class used to more easily implement a
 * {@linkplain ReferenceFactory ReferenceFactory} that uses
 * the {@linkplain oracle.bali.xml.model.traversal.TraversalHandler TraversalHandler}
 * to search an XML document for references. The traversal callbacks are
 * forwarded to every {@linkplain Reference Reference} created for the
 * traversed node that is itself a TraversalHandler.
 * 
 * @see ReferenceFactory
 * @see Reference
 */
public abstract class TraversalReferenceFactory
  extends ReferenceFactory
  implements TraversalHandler
{
  /**
   * Default constructor.
   */
  public TraversalReferenceFactory()
  {
    super();
  }

  /**
   * Handles operations that occur when traversing end elements.
   * @param xmlModel the model being traversed
   * @param node the current node
   * @param data the traversal data
   */
  public void handleEndNode(
    XmlModel       xmlModel,
    Node          node,
    MutableTraversalData data
    )
  {
    // References are recomputed for every node on both the start and the end callback, so
    // getReferences must be cheap and return the same set for a node each time.
    Collection<Reference> refs = this.getReferences(
      xmlModel.getContext(),
      node,
      DependencyUtils.getTextContent(node));
    // Only references that also implement TraversalHandler receive the callback; all others are
    // ignored.
    for(Reference ref: refs)
    {
      // The factory does not handle the node itself; it only forwards the end-node event.
      if(ref instanceof TraversalHandler)
      {
        ((TraversalHandler)ref).handleEndNode(xmlModel, node, data);
      }
    }
  }

  /**
   * Handles operations that occur when traversing start elements.
   * @param xmlModel the model being traversed
   * @param node the current node
   * @param data the traversal data
   */
  public void handleStartNode(
    XmlModel       xmlModel,
    Node          node,
    MutableTraversalData data
    )
  {
    // The node's text content is computed again here because the start and end callbacks share no
    // state.
    Collection<Reference> refs = this.getReferences(
      xmlModel.getContext(),
      node,
      DependencyUtils.getTextContent(node));
    for(Reference ref: refs)
    {
      if(ref instanceof TraversalHandler)
      {
        ((TraversalHandler)ref).handleStartNode(xmlModel, node, data);
      }
    }
  }
}
