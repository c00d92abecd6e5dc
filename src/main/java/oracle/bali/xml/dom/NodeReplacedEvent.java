package oracle.bali.xml.dom;

import org.w3c.dom.Node;

/**
 * A mutation event signalling that a node was replaced.
 * <p>
 * The 
 * {@link org.w3c.dom.events.MutationEvent#getRelatedNode() getRelatedNode()}
 * method of this will return the replaced node.
 */
public class NodeReplacedEvent
    extends AbstractMutationEventImpl
{
    /**
     * currentNode is the event target, and oldNode is reported as the related node.
     */
    public NodeReplacedEvent(Node currentNode, Node oldNode)
    {
        super(currentNode);
        _oldNode = oldNode;
    }

    public String getType()
    {
        return DOCUMENT_REPLACED_EVENT_TYPE;
    }



    public Node getRelatedNode()
    {
        return _oldNode;
    }

    
    private final Node _oldNode;
    
    
    public static final String DOCUMENT_REPLACED_EVENT_TYPE = 
        "DOMNodeReplacedEvent";
}
