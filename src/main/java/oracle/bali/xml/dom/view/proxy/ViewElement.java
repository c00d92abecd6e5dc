/*
 * Presents a model Element as a read-only DOM Element inside a proxy view, forwarding reads to the
 * proxied node and throwing the exception from getNoModificationException for each
 * attribute-changing call. Attributes are reached through a single DelegatingNamedNodeMap, built
 * on first use around the model element's attribute map. That map wraps model attributes in
 * ViewAttr proxies parented to this element and caches them by namespace and local name, so
 * repeated lookups under the same key return the same ViewAttr. The getAttribute family,
 * hasAttribute(s) and getAttributes all route through that map.
 */
package oracle.bali.xml.dom.view.proxy;

import java.util.HashMap;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Proxy node for Element.
 */
public class ViewElement extends ContainerViewNode
  implements Element
{
  /**
   * Only the proxied node is set here; the parent and view document are assigned afterwards by the
   * creator, as ViewDocument.getNodeProxy does right after construction.
   */
  ViewElement(Node proxiedNode)
  {
    super(proxiedNode);
  }
  
  /**
   * @see Node#getNodeName
   */
  public String getNodeName()
  {
    // Uses the model element's own name when DomUtils.asElement yields one. Otherwise the name is
    // built from getPrefix and getLocalName: prefix "xsl" and local name "template" give a buffer
    // of 8+3+1=12 characters and "xsl:template", while a null or empty prefix returns the local
    // name alone.
    Element proxiedElement = getProxiedElement();
    if (proxiedElement != null)
    {
      return proxiedElement.getNodeName();
    }
    // Create a name from the prefix and local name:
    String prefix = getPrefix();
    int prefixLength = prefix != null ? prefix.length() : 0;
    String localName = getLocalName();
    if (prefixLength != 0)
    {
      int bufferSize = localName.length() + prefixLength + 1;
      StringBuffer buffer = new StringBuffer(bufferSize);
      buffer.append(prefix);
      buffer.append(':');
      buffer.append(localName);
      return buffer.toString();
    }
    else
    {
      return localName;
    }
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
    // Null is the only accepted value, since an element's node value is always null; any other
    // string raises NO_MODIFICATION_ALLOWED_ERR.
    if (nodeValue != null)
    {
      throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                             "Elements can not have node values");
    }
  }

  /**
   * @see Node#getNodeType
   */
  public short getNodeType()
  {
    return Node.ELEMENT_NODE;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Element methods:
  //
  ////////////////////////////////////////////////////////////////////////

  /**
   * @see Element#getTagName
   */
  public final String getTagName()
  {
    // Being final, this can never differ from getNodeName, including its prefix:localName
    // fallback.
    return getNodeName();
  }

  /**
   * @see Element#getAttribute
   */
  public String getAttribute(String name)
  {
    // A missing attribute yields the empty string rather than null, as the DOM Element contract
    // specifies; a present one returns the ViewAttr's node value.
    Attr attributeNode = getAttributeNode(name);
    if (attributeNode != null)
    {
      return attributeNode.getNodeValue();
    }
    else
    {
      return ""; 
    }
  }

  /**
   * @see Element#setAttribute
   */
  public void setAttribute(String name,
                           String value) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#removeAttribute
   */
  public void removeAttribute(String name) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#getAttributeNode
   */
  public Attr getAttributeNode(String name)
  {
    // Goes through the caching map, so the result is a ViewAttr wrapping the model attribute, not
    // the model attribute itself.
    return (Attr) getAttributes().getNamedItem(name);
  }

  /**
   * @see Element#setAttributeNode
   */
  public Attr setAttributeNode(Attr newAttr) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#removeAttributeNode
   */
  public Attr removeAttributeNode(Attr oldAttr) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#getElementsByTagName
   */
  public NodeList getElementsByTagName(String name)
  {
    return null;
  }

  /**
   * @see Element#getAttributeNS
   */
  public String getAttributeNS(String namespaceURI,
                               String localName)
  {
    // Same empty-string rule as getAttribute, but the lookup is keyed by namespace and local name.
    Attr attr = getAttributeNodeNS(namespaceURI, localName);
    if (attr != null)
    {
      return attr.getNodeValue();
    }
    else
    {
      return "";
    }
  }

  /**
   * @see Element#setAttributeNS
   */
  public void setAttributeNS(String namespaceURI,
                             String qualifiedName,
                             String value) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#removeAttributeNS
   */
  public void removeAttributeNS(String namespaceURI,
                                String localName) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#getAttributeNodeNS
   */
  public Attr getAttributeNodeNS(String namespaceURI,
                                 String localName)
  {
    return (Attr) getAttributes().getNamedItemNS(namespaceURI, localName);
  }

  /**
   * @see Element#setAttributeNodeNS
   */
  public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
  {
    // We don't support modification through the proxy:
    throw getNoModificationException();
  }

  /**
   * @see Element#getElementsByTagNameNS
   */
  public NodeList getElementsByTagNameNS(String namespaceURI,
                                         String localName)
  {
    return null;
  }

  /**
   * @see Element#hasAttribute
   */
  public boolean hasAttribute(String name)
  {
    // Treats the name as a local name with a null namespace, which is the same key that
    // getNamedItem uses.
    return hasAttributeNS(null, name);
  }

  /**
   * @see Element#hasAttributeNS
   */
  public boolean hasAttributeNS(String namespaceURI,
                                String localName)
  {
    // Asks the model map directly, so no ViewAttr is created or cached.
    return _getAttrMap().hasNodeNS(namespaceURI, localName);
  }

  /**
   * @see Node#getAttributes
   */
  public NamedNodeMap getAttributes()
  {
    return _getAttrMap();
  }

  /**
   * @see Element#hasAttributes
   */
  public boolean hasAttributes()
  {
    return _getAttrMap().getLength() != 0;
  }
  
  ///////////////////////////////////////////////
  //
  // Private methods:
  //
  ///////////////////////////////////////////////
  protected Element getProxiedElement()
  {
    return DomUtils.asElement(getProxiedNode());
  }
  
  /**
   * Builds the wrapper once per element and reuses it, so its ViewAttr cache lasts as long as this
   * element.
   */
  private DelegatingNamedNodeMap _getAttrMap()
  {
    if (_attrMap == null)
    {
      _attrMap = new DelegatingNamedNodeMap(getProxiedNode().getAttributes());
    }
    return _attrMap;
  }

  ///////////////////////////////////////////////
  //
  // Inner class for Attribute handling:
  //
  ///////////////////////////////////////////////
  private class DelegatingNamedNodeMap implements NamedNodeMap
  {
    /**
     * Holds the model element's attribute map, which every read below consults.
     */
    public DelegatingNamedNodeMap(NamedNodeMap proxiedMap)
    {
      _proxiedMap = proxiedMap;
    }
    
    private NamedNodeMap _getProxiedMap()
    {
      return _proxiedMap;
    }

    /**
     * @see NamedNodeMap#getNamedItem
     */
    public Node getNamedItem(String name)
    {
      // Looks up the plain name as a local name with a null namespace, so it shares the cache key
      // that getNamedItemNS computes for the same name.
      return getNamedItemNS(null, name);
    }
    
    /**
     * @see NamedNodeMap#setNamedItem
     */
    public Node setNamedItem(Node arg) throws DOMException
    {
      // We don't support modification through the proxy:
      throw getNoModificationException();
    }
    
    /**
     * @see NamedNodeMap#removeNamedItem
     */
    public Node removeNamedItem(String name) throws DOMException
    {
      // We don't support modification through the proxy:
      throw getNoModificationException();
    }
    
    /**
     * @see NamedNodeMap#item
     */
    public Node item(int index)
    {
      // Fetches the model attribute at this position. If the cache exists, it looks for a ViewAttr
      // under the key derived from that attribute's namespace and local name; with no cache yet,
      // the key stays null and _createViewAttr derives it.
      Node attr = _getProxiedMap().item(index);
      Object key = null;
      // An out-of-range index gives null from the model map, which skips wrapping and is returned
      // unchanged.
      if (attr != null)
      {
        if (_attrs != null)
        {
          key = _getAttrKey(attr.getNamespaceURI(),
                           DomUtils.getLocalName(attr));
          Node proxiedAttr = (Node)_attrs.get(key);
          if (proxiedAttr != null)
          {
            return proxiedAttr;
          }
        }
        attr = _createViewAttr(key, attr);
      }
      return attr;
    }
    
    /**
     * @see NamedNodeMap#getLength
     */
    public int getLength()
    {
      // Reports the model count, which bounds the indexes that item can wrap.
      return _getProxiedMap().getLength();
    }
    
    public boolean hasNodeNS(String namespaceURI,
                             String localName)
    {
      // Answers from the model map alone and never adds to the ViewAttr cache.
      return _getProxiedMap().getNamedItemNS(namespaceURI, localName) != null;
    }

    public Node getNamedItemNS(String namespaceURI,
                               String localName)
    {
      Node attrNode = null;
      Object key = null;
      // The cache is consulted only once it exists. The key computed here is passed on so
      // _createViewAttr need not rebuild it; otherwise the key stays null.
      if (_attrs != null)
      {
        key = _getAttrKey(namespaceURI, localName);
        attrNode = (Node)_attrs.get(key);
        if (attrNode != null)
        {
          return attrNode;
        }
      }
      // On a cache miss this falls back to the model map; if the model has no such attribute, null
      // is returned and nothing is cached.
      attrNode = _getProxiedMap().getNamedItemNS(namespaceURI, localName);
      if (attrNode != null)
      {
        attrNode = _createViewAttr(key, attrNode);
      }
      return attrNode;
    }
    
    /**
     * @see NamedNodeMap#setNamedItemNS
     */
    public Node setNamedItemNS(Node arg) throws DOMException
    {
      // We don't support modification through the proxy:
      throw getNoModificationException();
    }
    
    /**
     * @see NamedNodeMap#removeNamedItemNS
     */
    public Node removeNamedItemNS(String namespaceURI,
                                  String localName)
      throws DOMException
    {
      // We don't support modification through the proxy:
      throw getNoModificationException();
    }
    
    ///////////////////////////////////////////////
    //
    // Internal methods:
    //
    ///////////////////////////////////////////////
    private ViewAttr _createViewAttr(
      Object key, 
      Node   proxiedAttr)
    {
      // Each new proxy gets this element as its parent and this element's view document, so
      // navigation from it stays within the same view.
      ViewAttr attr = new ViewAttr(proxiedAttr);
      attr.setParentNode(ViewElement.this);
      attr.setViewDocument(getViewDocument());
      if (key == null)
      {
        String namespace = proxiedAttr.getNamespaceURI();
        String localName = DomUtils.getLocalName(proxiedAttr);
        key = _getAttrKey(namespace, localName);
      }
      // The cache is created lazily, sized to the model count times 1.25; for example, 8
      // attributes give an initial capacity of 10.
      if (_attrs == null)
      {
        _attrs = new HashMap<Object,Node>((int) (_getProxiedMap().getLength() * 1.25));
      }
      _attrs.put(key, attr);
      return attr;
    }

    private Object _getAttrKey(
      String namespaceURI,
      String localName)
    {
      // An attribute without a namespace is keyed by its local-name String, and a namespaced one
      // by a Dual of both. A String key can never equal a Dual key, because String.equals only
      // matches Strings.
      Object key = localName;
      if (namespaceURI != null)
      {
        key = new Dual(namespaceURI, localName);
      }
      return key;
    }
    
    /**
     * Raw map from attribute key to ViewAttr; it stays null until the first proxy is made.
     */
    private HashMap _attrs = null;
    private NamedNodeMap _proxiedMap;
  }
  
  ///////////////////////////////////////////////
  //
  // Instance data:
  //
  ///////////////////////////////////////////////
  private DelegatingNamedNodeMap _attrMap;

  /**
   * These DOM Level 3 type-info and ID-marking methods only call __nyi; the ID setters change
   * nothing, and getSchemaTypeInfo returns null if __nyi returns.
   */
  @Override
  public TypeInfo getSchemaTypeInfo()
  {
    __nyi();
    return null;
  }

  @Override
  public void setIdAttribute(String name, boolean isId) throws DOMException
  {
    __nyi();
  }

  @Override
  public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException
  {
    __nyi();
  }

  @Override
  public void setIdAttributeNS(String namespaceURI,
                               String localName,
                               boolean isId) throws DOMException
  {
    __nyi();
  }
}
