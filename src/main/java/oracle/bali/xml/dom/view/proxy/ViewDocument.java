package oracle.bali.xml.dom.view.proxy;

import java.util.HashMap;

import oracle.bali.xml.dom.util.DummyNode;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Proxy node for Document.
 */
public class ViewDocument
extends ContainerViewNode implements Document, DocumentEvent
{
  /**
   * Create a new proxy Document for baseDocument, using filter.
   * Only the nodes that match filter will be present in the view.
   * If the filter is null, all model nodes will be included in the view.
   *
   * @param baseDocument The model Document being proxied.
   * @param filter The TreeWalker (used as a filter) for nodes to show.
   */
  public ViewDocument(Document baseDocument,
                      TreeWalker filter)
  {
    // The base document must be non-null; it is the owner-document check in modelNodeToViewNode
    // and the event target for change listening.
    super(baseDocument);
    if (baseDocument == null)
    {
      throw new IllegalArgumentException();
    }
    _baseDocument = baseDocument;
    // The document is its own view document, so nodes it creates report it as owner and
    // viewNodeToModelNode accepts them.
    setViewDocument(this);
    _filter = filter;
    // The base document must also be an EventTarget, otherwise this cast throws
    // ClassCastException.
    EventTarget docEventTarget = (EventTarget) baseDocument;
    _changeListener = new DocumentChangeListener();
    // Listeners use the bubbling phase (useCapture false) on the base document, so they see
    // mutations anywhere in the model tree.
    docEventTarget.addEventListener("DOMNodeInserted", _changeListener, false);
    docEventTarget.addEventListener("DOMNodeRemoved", _changeListener, false);
    docEventTarget.addEventListener("DOMAttrModified", _changeListener, false);
  }

  /**
   * @see Node#getNodeName
   */
  public String getNodeName()
  {
    return "#document";
  }

  /**
   * @see Node#getNodeValue
   */
  public String getNodeValue() throws DOMException
  {
    return null;
  }

  /**
   * @see Node#setNodeValue
   */
  public void setNodeValue(String nodeValue) throws DOMException
  {
    if (nodeValue != null)
    {
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                             "Documents can not have node values");
    }
  }

  /**
   * @see Node#getNodeType
   */
  public short getNodeType()
  {
    return Node.DOCUMENT_NODE;
  }
  
  /**
   * Invalidates all but the first level of the subtree rooted in
   * the view node corresponding to modelNode.
   * 
   * @param modelNode The modelNode whose subtree should be invalidated
   */
  public void invalidateModelSubtree(Node modelNode)
  {
    // Try for a mapping while it's not in view...
    Node viewNode;
    // Unmapped or filtered-out nodes map to null; the loop climbs toward the root
    // until it finds a real view node or runs out of parents.
    do
    {
      viewNode = modelNodeToViewNode(modelNode);
      if (viewNode == null)
      {
        modelNode = modelNode.getParentNode();
      }
    } while (viewNode == null && modelNode != null);
    // A null result means neither the node nor any ancestor is in the view, and nothing is
    // invalidated or dispatched.
    if (viewNode != null)
    {
      // First, we need to invalidate our caches
      _modelToViewMap.clear();
      ((ViewNode)viewNode).invalidateChildInfo();
      // createEvent in this class always returns null, so initMutationEvent here throws
      // NullPointerException for any node that reaches this step.
      MutationEvent event =
        (MutationEvent)createEvent("MutationEvents");
      event.initMutationEvent("DOMSubtreeModified", // type
                              true, // bubbles
                              false, // cancelable
                              null, // relatedNode
                              null, // prevValue
                              null, // newValue
                              null, // attrValue
                              (short)0); // attrChange
      ((EventTarget)viewNode).dispatchEvent(event);
    }
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Model navigation methods...
  //
  ////////////////////////////////////////////////////////////////////////
  protected Node calculateParentNode(ViewNode proxyingNode)
  {
    Node currentNode = proxyingNode.getProxiedNode();
    Node modelParentNode;
    // With a filter, parentage follows the TreeWalker, so a filtered-out model parent is skipped
    // and the nearest shown ancestor becomes the parent.
    if (_filter != null)
    {
      // The walker root is the top of the view, so its parent is this document rather than the
      // model parent.
      if (currentNode == _filter.getRoot())
      {
        return this;
      }
      // The walker is shared state; its current node is saved and restored so navigation here does
      // not move it for other users.
      Node oldNode = _filter.getCurrentNode();
      _filter.setCurrentNode(currentNode);
      modelParentNode = _filter.parentNode();
      _filter.setCurrentNode(oldNode);
    }
    else
    {
      modelParentNode = currentNode.getParentNode();
    }
    // A model node with no parent, such as the base document itself, has no view parent.
    if (modelParentNode != null)
    {
      // Make a view node for the parent
      return modelNodeToViewNode(modelParentNode);
    }
    else
    {
      return null;
    }
  }

  /**
   * Resolves the next view sibling and links it back to this node, so a later previous-sibling
   * lookup on it needs no walker call.
   */
  protected Node calculateNextSibling(ViewNode proxyingNode)
  {
    Node currentNode = proxyingNode.getProxiedNode();
    if (_filter != null)
    {
      Node oldNode = _filter.getCurrentNode();
      _filter.setCurrentNode(currentNode);
      currentNode = _filter.nextSibling();
      _filter.setCurrentNode(oldNode);
    }
    else
    {
      currentNode = currentNode.getNextSibling(); 
    }
    // The sibling is created under this node's view parent, since siblings share a parent.
    ViewNode nextSibling = getNodeProxy(
                                    proxyingNode.getViewDocument(),
                                    proxyingNode.getParentNode(),
                                    currentNode);
    if (nextSibling != null)
    {
      nextSibling.setPreviousSibling(proxyingNode);
    }
    return nextSibling;
  }

  /**
   * Mirror of calculateNextSibling; the found sibling gets its next-sibling link set to this node.
   */
  protected Node calculatePreviousSibling(ViewNode proxyingNode)
  {
    Node currentNode = proxyingNode.getProxiedNode();
    if (_filter != null)
    {
      Node oldNode = _filter.getCurrentNode();
      _filter.setCurrentNode(currentNode);
      currentNode = _filter.previousSibling();
      _filter.setCurrentNode(oldNode);
    }
    else
    {
      currentNode = currentNode.getPreviousSibling(); 
    }
    ViewNode previousSibling = getNodeProxy(
                                    proxyingNode.getViewDocument(),
                                    proxyingNode.getParentNode(),
                                    currentNode);
    if (previousSibling != null)
    {
      previousSibling.setNextSibling(proxyingNode);
    }
    return previousSibling;
  }

  /**
   * The first child has no previous sibling, so that link is set to null instead of being computed
   * later.
   */
  protected Node calculateFirstChild(ViewNode proxyingNode)
  {
    Node currentNode = proxyingNode.getProxiedNode();
    if (_filter != null)
    {
      Node oldNode = _filter.getCurrentNode();
      _filter.setCurrentNode(currentNode);
      currentNode = _filter.firstChild();
      _filter.setCurrentNode(oldNode);
    }
    else
    {
      currentNode = currentNode.getFirstChild(); 
    }
    ViewNode firstChild = getNodeProxy(
                            proxyingNode.getViewDocument(),
                            proxyingNode,
                            currentNode);
    if (firstChild != null)
    {
      firstChild.setPreviousSibling(null);
    }
    return firstChild;
  }

  /**
   * The last child has no next sibling, so that link is set to null.
   */
  protected Node calculateLastChild(ViewNode proxyingNode)
  {
    Node currentNode = proxyingNode.getProxiedNode();
    if (_filter != null)
    {
      Node oldNode = _filter.getCurrentNode();
      _filter.setCurrentNode(currentNode);
      currentNode = _filter.lastChild();
      _filter.setCurrentNode(oldNode);
    }
    else
    {
      currentNode = currentNode.getLastChild(); 
    }
    ViewNode lastChild = getNodeProxy(
                            proxyingNode.getViewDocument(),
                            proxyingNode,
                            currentNode);
    if (lastChild != null)
    {
      lastChild.setNextSibling(null);
    }
    return lastChild;
  }
  
  /**
   * Returns a ViewNode of the appropriate type for the model node.
   * 
   * Bypasses filtering.
   * 
   * @param parentNode The parent node for to set in the proxied node.
   * @param proxiedNode The node to proxy.
   * @return The proxied node.
   */
  protected ViewNode getNodeProxy(ViewDocument document,
                                  Node parentNode,
                                  Node proxiedNode)
  {
    // A null model node, such as the end of a sibling chain, gives a null view node.
    if (proxiedNode == null)
    {
      return null;
    }
    // Each model node has at most one view node; a cached entry is returned as is, and its parent
    // and document are not reset.
    ViewNode viewNode = (ViewNode)_modelToViewMap.get(proxiedNode);
    if (viewNode == null)
    {
      switch (proxiedNode.getNodeType())
      {
        case Node.ATTRIBUTE_NODE:
          viewNode = new ViewAttr(proxiedNode);
          break;
        case Node.CDATA_SECTION_NODE:
          viewNode = new ViewCDATASection(proxiedNode);
          break;
        case Node.COMMENT_NODE:
          viewNode = new ViewComment(proxiedNode);
          break;
        // Document, fragment and doctype nodes get no proxy; viewNode stays null and the
        // setParentNode call below throws NullPointerException for them.
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
          break;
        case Node.DOCUMENT_TYPE_NODE:
          break;
        case Node.ELEMENT_NODE:
          viewNode = new ViewElement(proxiedNode);
          break;
        case Node.ENTITY_NODE:
          viewNode = new ViewEntity(proxiedNode);
          break;
        case Node.ENTITY_REFERENCE_NODE:
          viewNode = new ViewEntityReference(proxiedNode);
          break;
        case Node.NOTATION_NODE:
          viewNode = new ViewNotation(proxiedNode);
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          viewNode = new ViewProcessingInstruction(proxiedNode);
          break;
        case Node.TEXT_NODE:
          viewNode = new ViewText(proxiedNode);
          break;
        default:
          throw new IllegalStateException(
            "Unknown node type:" + proxiedNode.getNodeType());
      }

      // Ensure the view node has a good parent
      viewNode.setParentNode(parentNode);
      viewNode.setViewDocument(document);
      
      // Cache the proxy for this model node.
      _modelToViewMap.put(proxiedNode, viewNode);
    }
    return viewNode;
  }
  
  /**
   * A document has no parent in the view.
   */
  public Node getParentNode()
  {
    return null;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Private data and methods:
  //
  ////////////////////////////////////////////////////////////////////////
  protected Node getProxiedNode()
  {
    return getProxiedDocument();
  }

  protected Document getProxiedDocument()
  {
    return _baseDocument;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Document Implementation methods
  //
  ////////////////////////////////////////////////////////////////////////
  
  /**
   * @see Document#getDoctype
   */
  public DocumentType getDoctype()
  {
    return getProxiedDocument().getDoctype();
  }

  /**
   * @see Document#getImplementation
   */
  public DOMImplementation getImplementation()
  {
    return getProxiedDocument().getImplementation();
  }

  /**
   * @see Document#getDocumentElement
   */
  public Element getDocumentElement()
  {
    // Skips any leading comment or processing instruction to reach the first element child.
    Node child = getFirstChild();
    while (child != null && child.getNodeType() != Node.ELEMENT_NODE)
    {
      child = child.getNextSibling();
    }
    return (Element) child;
  }

  /**
   * @see Document#createElement
   */
  public Element createElement(String tagName) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createDocumentFragment
   */
  public DocumentFragment createDocumentFragment()
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createTextNode
   */
  public Text createTextNode(String data)
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see DocumentEvent#createEvent
   */
  public Event createEvent(final String eventType) throws DOMException
  {
    // Always returns null; callers that init or dispatch the result throw NullPointerException.
    return null;
  }

  /**
   * @see Document#createComment
   */
  public Comment createComment(String data)
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createCDATASection
   */
  public CDATASection createCDATASection(String data) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createProcessingInstruction
   */
  public ProcessingInstruction createProcessingInstruction(
    String target,
    String data) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createAttribute
   */
  public Attr createAttribute(String name) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createEntityReference
   */
  public EntityReference createEntityReference(String name) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#getElementsByTagName
   */
  public NodeList getElementsByTagName(String tagname)
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#importNode
   */
  public Node importNode(Node importedNode,
                         boolean deep) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createElementNS
   */
  public Element createElementNS(String namespaceURI,
                                 String qualifiedName) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#createAttributeNS
   */
  public Attr createAttributeNS(String namespaceURI,
                                String qualifiedName) throws DOMException
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#getElementsByTagNameNS
   */
  public NodeList getElementsByTagNameNS(String namespaceURI,
                                         String localName)
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }

  /**
   * @see Document#getElementById
   */
  public Element getElementById(String elementId)
  {
    // NYI:
    throw new DOMException(DOMException.INVALID_ACCESS_ERR,
                           _ERR_MESSAGE);
  }
  
  /**
   * Returns true iff modelNode is in view.
   * 
   * @param modelNode the model node to check
   * @return true iff modelNode is in view.
   */
  private boolean _isModelNodeInView(Node modelNode)
  {
    // Without a filter every model node of the base document is in the view.
    if (_filter == null)
    {
      return true;
    }
    // A cached DummyNode marks a node already found to be out of view; any other cached value
    // means it is in view.
    Node viewNode = (Node)_modelToViewMap.get(modelNode);
    if (viewNode == DummyNode.INSTANCE)
    {
      return false;
    }
    if (viewNode != null)
    {
      return true;
    }
    short nodeType = modelNode.getNodeType();
    int shownNodeTypes = _filter.getWhatToShow();
    // TreeWalker whatToShow bits follow the DOM node type codes: type n uses bit n-1, so an
    // element (type 1) tests mask 1 and text (type 3) tests mask 4.
    int typeMask = 1 << (nodeType - 1);
    if ((shownNodeTypes & typeMask) == 0)
    {
      return false;
    }
    NodeFilter walkerFilter = _filter.getFilter();
    // Only FILTER_ACCEPT keeps the node; both FILTER_SKIP and FILTER_REJECT leave it out.
    if ((walkerFilter != null) && (walkerFilter.acceptNode(modelNode) != NodeFilter.FILTER_ACCEPT))
    {
      return false;
    }
    // The walker root counts as in view once it passes the type and filter tests, which ends the
    // ancestor recursion.
    if (modelNode == _filter.getRoot())
    {
      return true;
    }
    // We need to check the parents.
    Node oldNode = _filter.getCurrentNode();
    _filter.setCurrentNode(modelNode);
    Node parentNode = _filter.parentNode();
    _filter.setCurrentNode(oldNode);
    // No walker parent means the node lies outside the walker root's subtree.
    if (parentNode == null)
    {
      return false;
    }
    return _isModelNodeInView(parentNode);
  }
  
  /**
   * Map a model node to the corresponding view node.
   * 
   * @param modelNode The model node.
   * @return The corresponding view node in this view, 
   *         or null if the model node isn't included.
   * @throws DOMException if modelNode is not in the application model.
   */
  public Node modelNodeToViewNode(Node modelNode)
    throws DOMException
  {
    // The base document itself is represented by this view.
    if (modelNode == _baseDocument)
    {
      return this;
    }
    // Nodes from any other document are rejected; a null modelNode throws NullPointerException
    // here.
    Document nodeDocument = modelNode.getOwnerDocument();
    if (nodeDocument != _baseDocument)
    {
      throw new DOMException(
        DOMException.WRONG_DOCUMENT_ERR,
        "Not model document:" + nodeDocument);
    }
    Node viewNode = (Node)_modelToViewMap.get(modelNode);
    if (viewNode == null)
    {
      // Determine if the node is in the view:
      if (_isModelNodeInView(modelNode))
      {
        // New proxies get DummyNode.INSTANCE as a placeholder parent; the real parent is computed
        // later by calculateParentNode.
        viewNode = getNodeProxy(this, DummyNode.INSTANCE, modelNode);
      }
      else
      {
        // The negative answer is cached so later lookups skip the filter walk; clearing the map in
        // invalidateModelSubtree discards it.
        viewNode = DummyNode.INSTANCE;
        _modelToViewMap.put(modelNode, viewNode);
      }
    }
    if (viewNode != DummyNode.INSTANCE)
    {
      return viewNode;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Map a view node to the corresponding model node.
   * 
   * @param viewNode The view node.
   * @return The corresponding model node in this view.
   * @throws DOMException if viewNode is not in this view.
   */
  public Node viewNodeToModelNode(Node viewNode)
  {
    // Only nodes whose owner document is this view are accepted; the cast below also requires a
    // ViewNode.
    Document nodeDocument = viewNode.getOwnerDocument();
    if (nodeDocument != this)
    {
      throw new DOMException(
        DOMException.WRONG_DOCUMENT_ERR,
        "Not view document:" + nodeDocument);
    }
    return ((ViewNode)viewNode).getProxiedNode();
  }
  
  /**
   * The view node argument is ignored; the event must be a ViewEvent and only its default action
   * runs, so the return value comes from __doDefault.
   */
  protected boolean dispatchEvent(Node  viewNode, Event evt)
  {
    ViewEvent event = (ViewEvent)evt;
    return event.__doDefault();
  }

  private class DocumentChangeListener implements EventListener
  {
    public DocumentChangeListener()
    {
    }
    
    /**
     * Model mutations are received but do not yet change the view or its cache.
     */
    public void handleEvent(Event event)
    {
      String eventType = event.getType();
      if ("DOMNodeRemoved".equals(eventType))
      {
        MutationEvent mutationRemoveEvent = (MutationEvent)event;
        // NYI: Removed node?
      }
      else if ("DOMNodeInserted".equals(eventType))
      {
        // NYI
      }
      else if ("DOMAttrModified".equals(eventType))
      {
        // NYI
      }
    }
  }
  
  ////////////////////////////////////////////////////////////////////////
  //
  // Private data:
  //
  ////////////////////////////////////////////////////////////////////////
  private Document       _baseDocument;
  /**
   * Optional; when null the view mirrors the whole model tree.
   */
  private TreeWalker     _filter;
  private final static String _ERR_MESSAGE = "Not implemented yet";
  private DocumentChangeListener _changeListener;
  /**
   * Maps each model node to its view node, or to DummyNode.INSTANCE for nodes known to be out of
   * view.
   */
  private HashMap<Node, Node>  _modelToViewMap = new HashMap<Node, Node>();

  @Override
  public Node adoptNode(Node source) throws DOMException
  {
    __nyi();
    return null;
  }

  @Override
  public String getDocumentURI()
  {
    __nyi();
    return null;
  }

  @Override
  public DOMConfiguration getDomConfig()
  {
    __nyi();
    return null;
  }

  @Override
  public String getInputEncoding()
  {
    __nyi();
    return null;
  }

  @Override
  public boolean getStrictErrorChecking()
  {
    __nyi();
    return false;
  }

  @Override
  public String getXmlEncoding()
  {
    __nyi();
    return null;
  }

  @Override
  public boolean getXmlStandalone()
  {
    __nyi();
    return false;
  }

  @Override
  public String getXmlVersion()
  {
    __nyi();
    return null;
  }

  @Override
  public void normalizeDocument()
  {
    __nyi();
  }

  @Override
  public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException
  {
    __nyi();
    return null;
  }

  @Override
  public void setDocumentURI(String documentURI)
  {
    __nyi();
  }

  @Override
  public void setStrictErrorChecking(boolean strictErrorChecking)
  {
    __nyi();
  }

  @Override
  public void setXmlStandalone(boolean xmlStandalone) throws DOMException
  {
    __nyi();
  }

  @Override
  public void setXmlVersion(String xmlVersion) throws DOMException
  {
    __nyi();
  }
}
