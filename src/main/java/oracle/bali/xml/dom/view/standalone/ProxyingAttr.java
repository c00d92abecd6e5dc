package oracle.bali.xml.dom.view.standalone;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A standalone attribute of an element of a view, standing for an
 * attribute of another tree whose name and value it shows.  The proxied
 * attribute never changes through it.
 */
public class ProxyingAttr extends StandaloneAttr
  implements ProxyingNode
{
  /**
   * @param ownerElement the element of the view owning the proxy
   * @param proxiedAttr the attribute to stand for
   */
  public ProxyingAttr(Element ownerElement, Attr proxiedAttr)
  {
    // The owner document is the view element's, not the proxied attribute's, so the proxy belongs
    // to the view's document even when the proxied attribute does not.
    super(ownerElement.getOwnerDocument(), proxiedAttr.getNamespaceURI(),
          proxiedAttr.getPrefix(), DomUtils.getLocalName(proxiedAttr));
    // Set after super so the view element becomes the owner element; the name and namespace still
    // come from the proxied attribute.
    setParentNode(ownerElement);
    _proxied = proxiedAttr;
  }

  /**
   * {@inheritDoc}
   */
  public Node getProxiedNode()
  {
    return _proxied;
  }

  /**
   * @return the proxied attribute's value
   */
  public String getValue()
  {
    // Read through on every call, so later changes to the proxied attribute show here.
    return _proxied.getValue();
  }

  /**
   * @throws DOMException NO_MODIFICATION_ALLOWED_ERR
   */
  public void setValue(String value)
    throws DOMException
  {
    throw getNoModificationException();
  }

  /**
   * @return whether the proxied attribute was specified
   */
  public boolean getSpecified()
  {
    // Answered by the proxied attribute rather than the always-true answer of the superclass.
    return _proxied.getSpecified();
  }

  private final Attr _proxied;
}
