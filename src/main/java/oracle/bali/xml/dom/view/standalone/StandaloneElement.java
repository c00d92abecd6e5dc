package oracle.bali.xml.dom.view.standalone;

import java.util.HashMap;

import oracle.bali.xml.dom.MapNamedNodeMap;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Element whose attributes live in a map created on first use. The single-name attribute methods
 * pass a null namespace to their NS counterparts, so both families share one map.
 */
public class StandaloneElement extends StandaloneContainerNode
  implements Element {

  /**
   * Creates a new standalone element with a document and, possibly, namespace
   * information.
   */
  public StandaloneElement(Document ownerDocument, String ns, String prefix,
                           String localName)
  {
    super(ownerDocument, ns, prefix, localName);
  }

  /**
   * Always returns null for standalone elements.
   */
  public String getNodeValue()
    throws DOMException
  {
    return null;
  }

  /**
   * Throws a <code>DOMException</code> if <code>value</code> is not null.
   */
  public void setNodeValue(String value)
    throws DOMException
  {
    if (value != null)
      throw
        new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                         "Elements can not have node values");
  }

  /**
   * @return Node.ELEMENT_NODE
   */
  public short getNodeType()
  {
    return Node.ELEMENT_NODE;
  }

  /**
   * Return the full name of the element.
   * @return the full node name
   * @see org.w3c.dom.Element#getTagName()
   */
  public final String getTagName()
  {
    return getNodeName();
  }

  /**
   * @param name the name to query for
   * @return the value of the attribute, or an empty string if it is not set.
   * @see org.w3c.dom.Element#getAttribute(String)
   */
  public String getAttribute(String name)
  {
    Attr attr = getAttributeNode(name);
    if (attr != null)
    {
      return attr.getNodeValue();
    }
    else
    {
      // An absent attribute and one set to "" give the same result here, so use hasAttribute to
      // tell them apart.
      return "";
    }
  }

  /**
   * @param name the unqualified name to set
   * @param value the value of the attribute to set
   * @see org.w3c.dom.Element#setAttribute(String, String)
   */
  public void setAttribute(String name, String value)
    throws DOMException
  {
    // With a null namespace, a prefixed name such as "p:x" throws NAMESPACE_ERR, because a prefix
    // requires a namespace.
    setAttributeNS(null, name, value);
  }

  /**
   * @param name the unqualified name to remove
   * @see org.w3c.dom.Element#removeAttribute(String)
   */
  public void removeAttribute(String name)
    throws DOMException
  {
    removeAttributeNS(null, name);
  }

  /**
   * @param name the name to query for
   * @return the attribute node
   * @see org.w3c.dom.Element#getAttributeNode(String)
   */
  public Attr getAttributeNode(String name)
  {
    NamedNodeMap attrs = getAttributes();

    return (attrs != null) ? (Attr)attrs.getNamedItem(name) : null;
  }

  /**
   * Equivalent to <code>setAttributeNodeNS(Attr)</code>.
   * @param newAttr the new attribute
   * @return the replaced attribute node
   * @see org.w3c.dom.Element#setAttributeNode(Attr)
   */
  public Attr setAttributeNode(Attr newAttr)
    throws DOMException
  {
    return setAttributeNodeNS(newAttr);
  }

  /**
   * @param oldAttr the attribute node to remove
   * @return the removed attribute node
   * @see org.w3c.dom.Element#removeAttributeNode(Attr)
   */
  public Attr removeAttributeNode(Attr oldAttr)
    throws DOMException
  {
    if (oldAttr != null)
    {
      NamedNodeMap attrs = getAttributes();
      if (attrs != null)
      {
        // Removal goes by namespace and local name, not by node identity. Whatever attribute the
        // map holds under that name is removed and returned, even if it is a different node from
        // oldAttr.
        return (Attr) attrs.removeNamedItemNS(oldAttr.getNamespaceURI(),
                                              DomUtils.getLocalName(oldAttr));
      }
      else
      {
        // getAttributes creates the map when it is absent, so this branch runs only if
        // createAttrMap returns null.
        throw
          new DOMException (DOMException.NOT_FOUND_ERR,
                            oldAttr + " is not an attribute of " + this);
      }
    }
    // A null oldAttr is a no-op and does not throw.
    return null;
  }

  /**
   * Matches the name in any namespace.
   * @param name the name to query for
   * @return the node list
   * @see org.w3c.dom.Element#getElementsByTagName(String)
   */
  public NodeList getElementsByTagName(String name)
  {
    // "*" matches any namespace. The result is whatever getElementsByTagNameNS returns, which is
    // null.
    return getElementsByTagNameNS("*", name);
  }

  /**
   * @param namespaceURI the namespace URI of the attribute to retrieve
   * @param localName the local name of the attribute to retrieve
   * @return the value of the attribute
   * @see org.w3c.dom.Element#getAttributeNS(String, String)
   */
  public String getAttributeNS(String namespaceURI,
                               String localName)
  {
    Attr attr = getAttributeNodeNS(namespaceURI, localName);
    return (attr != null) ? attr.getNodeValue() : "";
  }

  /**
   * @param namespaceURI the namespace URI of the new attribute
   * @param qualifiedName the qualified name of the new attribute
   * @param value the value of the attribute to set
   * @see org.w3c.dom.Element#setAttributeNS(String, String, String)
   */
  public void setAttributeNS(String    namespaceURI,
                             String    qualifiedName,
                             String    value)
    throws DOMException
  {
    // Only light namespace checking is done here.
    String prefix = null;
    String localName = qualifiedName;

    // Only the first colon splits the name: "a:b:c" gives prefix "a" and local name "b:c". A
    // leading colon is not a prefix, so ":a" stays the whole local name with no prefix.
    int colonPos = qualifiedName.indexOf(':');
    if (colonPos != -1 && colonPos != 0)
    {
      prefix = qualifiedName.substring(0, colonPos);

      // a prefix requires a namespace
      if (namespaceURI == null)
        throw
          new DOMException(DOMException.NAMESPACE_ERR,
                           "Can't set attribute prefix to " + prefix +
                           " and have no namespace");

      // the reserved prefixes must be bound to their reserved namespaces
      if (prefix.equals("xml") &&
          !namespaceURI.equals("http://www.w3.org/XML/1998/namespace"))
        throw
          new DOMException(DOMException.NAMESPACE_ERR,
                           "The 'xml' prefix must have the '" +
                           "http://www.w3.org/XML/1998/namespace" + "' namespace, not " +
                           namespaceURI);

      // Note that a plain "xmlns" name has no colon, so this check does not apply to it.
      if (prefix.equals("xmlns") &&
          !namespaceURI.equals("http://www.w3.org/2000/xmlns/"))
        throw
          new DOMException(DOMException.NAMESPACE_ERR,
                           "The 'xmlns' prefix must have the '" +
                           "http://www.w3.org/2000/xmlns/" + "' namespace, not " +
                           namespaceURI);

      // everything's good
      localName = (colonPos != qualifiedName.length() - 1) ?
                  qualifiedName.substring(colonPos + 1) : "";
    }

    // A new node is built on every call, and setAttributeNodeNS stores it in place of any existing
    // entry.
    StandaloneAttr attrNode =
      new StandaloneAttr(getOwnerDocument(), namespaceURI, prefix, localName);
    attrNode.setParentNode(this);
    attrNode.setNodeValue(value);
    setAttributeNodeNS(attrNode);
  }

  /**
   * @param namespaceURI the namespace URI of the attribute to remove
   * @param localName the local name of the attribute to remove
   * @see org.w3c.dom.Element#removeAttributeNS(String, String)
   */
  public void removeAttributeNS(String namespaceURI,
                                String localName)
    throws DOMException
  {
    Attr removeAttr = getAttributeNodeNS(namespaceURI, localName);
    // Removing an attribute that is not present does nothing.
    if (removeAttr != null)
      removeAttributeNode(removeAttr);
  }

  /**
   * @param namespaceURI the namespace URI of the attribute to retrieve
   * @param localName the local name of the attribute to retrieve
   * @return the attribute node
   * @see org.w3c.dom.Element#getAttributeNodeNS(String, String)
   */
  public Attr getAttributeNodeNS(String namespaceURI,
                                 String localName)
  {
    NamedNodeMap attrs = getAttributes();
    return (attrs != null) ?
           (Attr) attrs.getNamedItemNS(namespaceURI, localName) : null;
  }

  /**
   * @param newAttr the new attribute node
   * @return the replaced attribute node
   * @see org.w3c.dom.Element#setAttributeNodeNS(Attr)
   */

  public Attr setAttributeNodeNS(Attr newAttr)
    throws DOMException
  {
    NamedNodeMap attrs = getAttributes();

    // Relies on getAttributes having created the map.
    return (Attr) attrs.setNamedItemNS(newAttr);
  }

  /**
   * @param namespaceURI the namespace URI of the elements to match on.  The
   *   wildcard value "*" matches all namespace URIs.
   * @param localName the local name of the elements to match on
   * @return always null
   * @see org.w3c.dom.Element#getElementsByTagNameNS(String, String)
   */
  public NodeList getElementsByTagNameNS(String namespaceURI,
                                         String localName)
  {
    // Child creation runs as a side effect even though no list is returned, so callers must handle
    // null.
    fireCreateChildren();
    return null;
  }

  /**
   * @param name the name of the attribute
   * @see org.w3c.dom.Element#hasAttribute(String)
   */
  public boolean hasAttribute(String name)
  {
    return hasAttributeNS(null, name);
  }

  /**
   * @param namespaceURI the namespace URI of the attribute
   * @param localName the local name of the attribute
   * @see org.w3c.dom.Element#hasAttributeNS(String, String)
   */
  public boolean hasAttributeNS(String namespaceURI,
                                String localName)
  {
    NamedNodeMap attrs = getAttributes();
    return (attrs != null) ?
           attrs.getNamedItemNS(namespaceURI, localName) != null :
           false;
  }

  // --------------------------------------------------------------------
  // (implementation-specific)
  // --------------------------------------------------------------------

  /**
   * Returns an attribute map for this element, creating it lazily.
   * @return a named node map
   */
  public final NamedNodeMap getAttributes()
  {
    // Even read-only calls such as hasAttribute or getAttribute create the map.
    if (_attrMap == null)
      _attrMap = createAttrMap();

    return _attrMap;
  }

  /**
   * Returns true if the element has any attributes or namespace declarations,
   * and returns false otherwise.
   */
  @Override public boolean hasAttributes()
  {
    NamedNodeMap attrs = getAttributes();
    if (attrs != null)
      return getAttributes().getLength() != 0;
    return false;
  }


  /**
   * Creates the default namespace-aware attribute map.
   */
  protected NamedNodeMap createAttrMap()
  {
    // Subclasses override this to supply a different map. 7 is only the initial capacity of the
    // HashMap.
    return
      new MapNamedNodeMap(this, new HashMap(7));
  }
  
  public TypeInfo getSchemaTypeInfo()
  {
    __nyi();
    return null;
  }

  public void setIdAttribute(String name,
                             boolean isId)
                      throws DOMException
  {
    __nyi();
  }

  public void setIdAttributeNS(String namespaceURI,
                               String localName,
                               boolean isId)
                        throws DOMException
  {
    __nyi();
  }

  public void setIdAttributeNode(Attr idAttr,
                                 boolean isId)
                          throws DOMException
  {
    __nyi();
  }

  /**
   * Null until the first getAttributes call.
   */
  private NamedNodeMap _attrMap;
}
