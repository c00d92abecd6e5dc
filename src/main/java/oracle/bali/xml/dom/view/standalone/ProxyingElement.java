package oracle.bali.xml.dom.view.standalone;

import java.util.HashMap;

import oracle.bali.xml.dom.ProxyingMapNamedNodeMap;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A standalone element standing for an element of another tree.  It has
 * the proxied element's name and attributes, and the proxied element's own
 * children are its children.  Its attributes may be overridden or removed
 * on the proxy alone if it is mutable; the proxied element never changes
 * through the proxy.
 */
public class ProxyingElement extends StandaloneElement
  implements ProxyingNode
{
  /**
   * @param proxiedElement the element to stand for
   * @param mutable true to allow changing the attributes of the proxy
   */
  public ProxyingElement(Element proxiedElement, boolean mutable)
  {
    // The owner document is the proxied element's own, so the proxy belongs to the other tree's
    // document.
    super(proxiedElement.getOwnerDocument(), proxiedElement.getNamespaceURI(),
          proxiedElement.getPrefix(), DomUtils.getLocalName(proxiedElement));
    _proxied = proxiedElement;
    _mutable = mutable;
  }

  /**
   * {@inheritDoc}
   */
  public Node getProxiedNode()
  {
    return _proxied;
  }

  /**
   * @return the proxied element's children
   */
  public NodeList getChildNodes()
  {
    // Not copied: each call reads the proxied element's children, so changes made there show here
    // at once.
    return _proxied.getChildNodes();
  }

  /**
   * @return the proxied element's first child
   */
  public Node getFirstChild()
  {
    return _proxied.getFirstChild();
  }

  /**
   * @return the proxied element's last child
   */
  public Node getLastChild()
  {
    return _proxied.getLastChild();
  }

  /**
   * @throws DOMException NO_MODIFICATION_ALLOWED_ERR: the children belong
   *   to the proxied element
   */
  public Node insertBefore(Node newChild, Node refChild)
    throws DOMException
  {
    // Children cannot change through the proxy because they are not its own; only the attributes
    // may differ from the proxied element.
    throw getNoModificationException();
  }

  /**
   * @throws DOMException NO_MODIFICATION_ALLOWED_ERR: the children belong
   *   to the proxied element
   */
  public Node removeChild(Node oldChild)
    throws DOMException
  {
    throw getNoModificationException();
  }

  /**
   * Sets an attribute on the proxy only.
   * @throws DOMException NO_MODIFICATION_ALLOWED_ERR if the proxy is not
   *   mutable
   */
  public Attr setAttributeNodeNS(Attr newAttr)
    throws DOMException
  {
    // Checked before delegating, so an immutable proxy keeps showing exactly the proxied element's
    // attributes.
    if (!_mutable)
      throw getNoModificationException();

    return super.setAttributeNodeNS(newAttr);
  }

  /**
   * Removes an attribute from the proxy only.
   * @throws DOMException NO_MODIFICATION_ALLOWED_ERR if the proxy is not
   *   mutable
   */
  public Attr removeAttributeNode(Attr oldAttr)
    throws DOMException
  {
    if (!_mutable)
      throw getNoModificationException();

    return super.removeAttributeNode(oldAttr);
  }

  /**
   * @return a map showing the proxied element's attributes, overridden by
   *   those set on the proxy
   */
  protected NamedNodeMap createAttrMap()
  {
    // Attributes set on the proxy go into the new hash map, and lookups fall back to the proxied
    // element's map. The capacity of 7 is a small start for a few overrides.
    return new ProxyingMapNamedNodeMap(this, new HashMap(7), _proxied.getAttributes());
  }

  @Override
  public String toString()
  {
    return "ProxyingElement[" + _proxied + "]";
  }

  private final Element _proxied;
  private final boolean _mutable;
}
