/*
 * Base class for nodes that have no children and no attributes, with read-only mutation behaviour.
 * The child list is a shared empty list, and the first-child, last-child and has-children answers
 * are all derived from it, so a subclass that overrides getChildNodes keeps them consistent. The
 * child-mutation methods funnel into insertBefore and removeChild, which throw
 * NO_MODIFICATION_ALLOWED_ERR. Listeners are accepted but not stored. Every DOM Level 3 method
 * throws NOT_SUPPORTED_ERR through __nyi.
 */
package oracle.bali.xml.dom;

import oracle.bali.xml.dom.util.EmptyNodeList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
  * A base class for read-only, leaf-like nodes.
  */
abstract public class AbstractNode
  implements Node, EventTarget, EventListener
{
  /**
   * {@inheritDoc}
   */
  public abstract String getNodeName();

  /**
   * {@inheritDoc}
   */
  public abstract String getNodeValue() throws DOMException;

  /**
   * {@inheritDoc}
   */
  public abstract void setNodeValue (String nodeValue) throws DOMException;

  /**
   * {@inheritDoc}
   */
  public abstract short getNodeType();

  /**
   * {@inheritDoc}
   */
  public abstract Node getParentNode();

  /**
   * {@inheritDoc}
   */
  public NodeList getChildNodes()
  {
    return EmptyNodeList.INSTANCE;
  }

  /**
   * {@inheritDoc}
   */
  public Node getFirstChild()
  {
    // Under the NodeList contract, item returns null for an index past the end, so a node with no
    // children yields null without a length check.
    return getChildNodes().item(0);
  }

  /**
   * {@inheritDoc}
   */
  public Node getLastChild()
  {
    NodeList list = getChildNodes();
    // With the empty list the length is 0 and the index is -1, which gives null. With three
    // children it would be item(2).
    return list.item(list.getLength() - 1);
  }

  /**
   * {@inheritDoc}
   */
  public abstract Node getPreviousSibling();

  /**
   * {@inheritDoc}
   */
  public abstract Node getNextSibling();

  /**
   * {@inheritDoc}
   */
  public NamedNodeMap getAttributes()
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  abstract public Document getOwnerDocument();


  /**
   * {@inheritDoc}
   */
  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                           this + " doesn't support children");
  }


  /**
   * {@inheritDoc}
   */
  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    // The new child is inserted before the old one while the old child still marks the position,
    // and only then is the old child removed. In this class insertBefore throws first, so
    // removeChild is never reached.
    insertBefore(newChild, oldChild);
    if (oldChild != null)
      removeChild(oldChild);
    // Returns the replaced node, or null when oldChild was null.
    return oldChild;
  }


  /**
   * {@inheritDoc}
   */
  public Node removeChild(Node oldChild) throws DOMException
  {
    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                           this + " doesn't support children");
  }


  /**
   * {@inheritDoc}
   */
  public Node appendChild(Node newChild) throws DOMException
  {
    // A null reference child means "insert at the end", so appending reuses insertBefore and its
    // checks.
    return insertBefore(newChild, null);
  }


  /**
   * {@inheritDoc}
   */
  public boolean hasChildNodes()
  {
     // Going through getFirstChild keeps this answer in line with any overridden child list.
     return getFirstChild() != null;
  }


  /**
   * {@inheritDoc}
   */
  public Node cloneNode(boolean deep)
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public void normalize()
  {
  }


  /**
   * {@inheritDoc}
   */
  public boolean isSupported(String feature,
                             String version)
  {
    return false;
  }


  /**
   * {@inheritDoc}
   */
  public String getNamespaceURI()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public String getPrefix()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public void setPrefix(String prefix) throws DOMException
  {
    // A null prefix is accepted as a no-op, which matches getPrefix returning null. Any real
    // prefix is rejected.
    if (prefix != null)
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Prefix isn't supported");
  }


  /**
   * {@inheritDoc}
   */
  public String getLocalName()
  {
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public boolean hasAttributes()
  {
     return false;
  }


  /**
   * {@inheritDoc}
   */
  public void addEventListener(String type,
                               EventListener listener,
                               boolean useCapture)
  {
  }


  /**
   * {@inheritDoc}
   */
  public void removeEventListener(String type,
                               EventListener listener,
                               boolean useCapture)
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean dispatchEvent(org.w3c.dom.events.Event evt) throws EventException
  {
    // No listeners are kept, so nobody is notified. The result true reports that preventDefault
    // was not called.
    return true;
  }


  /**
   * {@inheritDoc}
   */
  public void handleEvent(Event evt)
  {
  }


  /**
   * Builds the exception without throwing it, so the caller must throw it. The message includes
   * this node's toString.
   */
  protected DOMException getNoModificationException()
  {
    return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                            "Immutable Node:" + this);
  }


  /**
   * Throws for DOM Level 3 methods, which aren't supported.
   */
  protected void __nyi()
  {
    // Always throws, so the return after each call below is never reached. It exists only to give
    // each method a value to return.
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
                           "DOM Level 3 methods not supported!");
  }


  /**
   * Each DOM Level 3 method from here on calls __nyi first, so none of them returns normally.
   */
  public short compareDocumentPosition(Node other)
    throws DOMException
  {
    __nyi(); return 0;
  }


  public String getBaseURI()
  {
    __nyi(); return null;
  }


  public Object getFeature(String feature,
                           String version)
  {
    __nyi(); return null;
  }


  public String getTextContent()
    throws DOMException
  {
    __nyi(); return null;
  }


  public Object getUserData(String key)
  {
    __nyi(); return null;
  }


  public boolean isDefaultNamespace(String namespaceURI)
  {
    __nyi(); return false;
  }


  public boolean isEqualNode(Node arg)
  {
    __nyi(); return false;
  }


  public boolean isSameNode(Node other)
  {
    __nyi(); return false;
  }


  public String lookupNamespaceURI(String prefix)
  {
    __nyi(); return null;
  }


  public String lookupPrefix(String namespaceURI)
  {
    __nyi(); return null;
  }


  public void setTextContent(String textContent)
    throws DOMException
  {
    __nyi();
  }


  public Object setUserData(String key,
                            Object data,
                            UserDataHandler handler)
  {
    __nyi(); return null;
  }


}
