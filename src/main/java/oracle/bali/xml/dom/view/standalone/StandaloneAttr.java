package oracle.bali.xml.dom.view.standalone;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * A standalone attribute.  Its owner element is set through
 * {@link #setParentNode}; as for any attribute, it has no parent node and
 * no siblings in the tree.
 */
public class StandaloneAttr extends StandaloneNode
  implements Attr
{
  /**
   * @param ownerDocument the document owning the attribute
   * @param namespace the namespace, or null
   * @param prefix the prefix, or null
   * @param localName the local name
   */
  public StandaloneAttr(Document ownerDocument, String namespace, String prefix,
                        String localName)
  {
    super(ownerDocument);
    _namespace = namespace;
    _prefix = prefix;
    _localName = localName;
    // Starts empty rather than null, so getValue, getNodeValue and toString never yield null.
    _value = "";
  }

  /**
   * Sets the owner element of the attribute.
   */
  public void setParentNode(Node ownerElement)
  {
    // Stored as the owner element, not as a parent, so getParentNode still returns null. A node
    // that is not an Element fails the cast with ClassCastException.
    _ownerElement = (Element)ownerElement;
  }

  /**
   * @return null: attributes have no parent
   */
  public Node getParentNode()
  {
    return null;
  }

  /**
   * @return null: attributes have no siblings
   */
  public Node getPreviousSibling()
  {
    return null;
  }

  /**
   * @return null: attributes have no siblings
   */
  public Node getNextSibling()
  {
    return null;
  }

  /**
   * @return Node.ATTRIBUTE_NODE
   */
  public short getNodeType()
  {
    return Node.ATTRIBUTE_NODE;
  }

  /**
   * @return "prefix:localName", or the local name if there is no prefix
   */
  public String getNodeName()
  {
    // For example, prefix "xlink" and local name "href" give "xlink:href"; a null prefix gives
    // just "href".
    return (_prefix != null) ? _prefix + ":" + _localName : _localName;
  }

  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    return getNodeName();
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
   * @return the value
   */
  public String getNodeValue()
  {
    return getValue();
  }

  /**
   * Sets the value.
   */
  public void setNodeValue(String value)
    throws DOMException
  {
    setValue(value);
  }

  /**
   * {@inheritDoc}
   */
  public String getValue()
  {
    return _value;
  }

  /**
   * {@inheritDoc}
   */
  public void setValue(String value)
    throws DOMException
  {
    // Null is stored as the empty string, keeping the value non-null.
    _value = (value != null) ? value : "";
  }

  /**
   * @return true
   */
  public boolean getSpecified()
  {
    // Always true for a standalone attribute; ProxyingAttr answers from the proxied attribute
    // instead.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public Element getOwnerElement()
  {
    return _ownerElement;
  }

  /**
   * @return false
   */
  public boolean isId()
  {
    return false;
  }

  public TypeInfo getSchemaTypeInfo()
  {
    __nyi();
    return null;
  }

  @Override
  public String toString()
  {
    // For example, name "id" and value "a1" give id="a1".
    return getNodeName() + "=\"" + getValue() + "\"";
  }

  private final String _namespace;
  private final String _prefix;
  private final String _localName;
  private String _value;
  private Element _ownerElement;
}
