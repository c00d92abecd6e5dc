package oracle.bali.xml.dom.view.standalone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A standalone node with a name and a list of standalone children.  The
 * children are linked through their parent and sibling links; a node
 * inserted here is first taken out of any other container.  Subclasses
 * that make their children lazily override {@link #fireCreateChildren},
 * which is called before the children are read.
 */
public abstract class StandaloneContainerNode extends StandaloneNode
{
  /**
   * @param ownerDocument the document owning the node
   * @param namespace the namespace, or null
   * @param prefix the prefix, or null
   * @param localName the local name
   */
  public StandaloneContainerNode(Document ownerDocument, String namespace,
                                 String prefix, String localName)
  {
    super(ownerDocument);
    _namespace = namespace;
    _prefix = prefix;
    _localName = localName;
  }

  /**
   * @return "prefix:localName", or the local name if there is no prefix
   */
  public String getNodeName()
  {
    return (_prefix != null) ? _prefix + ":" + _localName : _localName;
  }

  /**
   * {@inheritDoc}
   */
  public String getNamespaceURI()
  {
    return _namespace;
  }

  /**
   * {@inheritDoc}
   */
  public String getPrefix()
  {
    return _prefix;
  }

  /**
   * {@inheritDoc}
   */
  public String getLocalName()
  {
    return _localName;
  }

  /**
   * @return a live list of the children
   */
  public NodeList getChildNodes()
  {
    // Lazy children are created before the list is returned. The list's own methods walk the links
    // without calling fireCreateChildren again.
    fireCreateChildren();
    return new NodeList()
    {
      public Node item(int index)
      {
        if (index < 0)
          return null;

        StandaloneNode child = _firstChild;
        // Walks from the first child, so item(i) takes i steps. Past the end the walk reaches
        // null, and null is returned.
        for (int i = 0; (child != null) && (i < index); i++)
          child = child.getInternalNextSibling();

        return child;
      }

      public int getLength()
      {
        // Counted anew on every call, so the length follows inserts and removals made after the
        // list was returned.
        int length = 0;
        for (StandaloneNode child = _firstChild; child != null;
             child = child.getInternalNextSibling())
          length++;

        return length;
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  public Node getFirstChild()
  {
    fireCreateChildren();
    return _firstChild;
  }

  /**
   * {@inheritDoc}
   */
  public Node getLastChild()
  {
    fireCreateChildren();
    return _lastChild;
  }

  /**
   * Inserts a standalone node of the same document before a child, or at
   * the end if refChild is null.
   */
  public Node insertBefore(Node newChild, Node refChild)
    throws DOMException
  {
    // Only standalone nodes carry the parent and sibling links that the code below rewires.
    if (!(newChild instanceof StandaloneNode))
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                             newChild + " is no standalone node");

    // The owner documents are compared by identity, not by equality.
    if (newChild.getOwnerDocument() != getOwnerDocument())
      throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
                             newChild + " is not in " + this + "'s document");

    StandaloneNode child = (StandaloneNode)newChild;
    StandaloneNode ref = null;
    if (refChild != null)
    {
      // Membership is judged by the parent link alone; a node whose link points elsewhere is
      // refused.
      if (!(refChild instanceof StandaloneNode) ||
          (((StandaloneNode)refChild).getInternalParentNode() != this))
        throw new DOMException(DOMException.NOT_FOUND_ERR,
                               refChild + " is not a child of " + this);

      ref = (StandaloneNode)refChild;
    }

    // Inserting a node before itself leaves it in place. Without this check, removing the child
    // would also unlink ref and corrupt the links below.
    if (child == ref)
      return newChild;

    // The old parent is left first, even when it is this node, so prev below is read after the
    // unlink. Reading it before would leave a stale link when the child was ref's previous
    // sibling.
    StandaloneContainerNode oldParent = child.getInternalParentNode();
    if (oldParent != null)
      oldParent.removeChild(child);

    // A null ref appends the child after the current last child.
    StandaloneNode prev = (ref != null) ? ref.getInternalPreviousSibling() : _lastChild;
    child.setParentNode(this);
    child.setPreviousSibling(prev);
    child.setNextSibling(ref);

    // The neighbours are pointed at the child only after its own links are set. With no previous
    // node the child becomes the first child, and with no ref it becomes the last.
    if (prev != null)
      prev.setNextSibling(child);
    else
      _firstChild = child;

    if (ref != null)
      ref.setPreviousSibling(child);
    else
      _lastChild = child;

    return newChild;
  }

  /**
   * Removes a child, which is then in no tree.
   */
  public Node removeChild(Node oldChild)
    throws DOMException
  {
    if (!(oldChild instanceof StandaloneNode) ||
        (((StandaloneNode)oldChild).getInternalParentNode() != this))
      throw new DOMException(DOMException.NOT_FOUND_ERR,
                             oldChild + " is not a child of " + this);

    StandaloneNode child = (StandaloneNode)oldChild;
    StandaloneNode prev = child.getInternalPreviousSibling();
    StandaloneNode next = child.getInternalNextSibling();

    if (prev != null)
      prev.setNextSibling(next);
    else
      _firstChild = next;

    if (next != null)
      next.setPreviousSibling(prev);
    else
      _lastChild = prev;

    // After this the node is in no tree, so a later insert finds no old parent.
    child.reset();
    return oldChild;
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasChildNodes()
  {
    // Goes through getFirstChild, so lazily created children count.
    return getFirstChild() != null;
  }

  /**
   * Called before the children are read.  Does nothing unless overridden.
   */
  protected void fireCreateChildren()
  {
  }

  private final String _namespace;
  private final String _prefix;
  private final String _localName;

  private StandaloneNode _firstChild;
  private StandaloneNode _lastChild;
}
