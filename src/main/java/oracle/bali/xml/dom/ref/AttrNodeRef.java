package oracle.bali.xml.dom.ref;

import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ref of an attribute: the ref of its owner element, and its namespace
 * and local name.
 */
final class AttrNodeRef implements NodeRef
{
  AttrNodeRef(NodeRef ownerRef, String namespace, String localName)
  {
    _ownerRef = ownerRef;
    // An empty namespace becomes null, so refs built with "" or with null are equal, hash alike
    // and look the attribute up with no namespace.
    _namespace = ((namespace != null) && (namespace.length() == 0)) ? null : namespace;
    _localName = localName;
  }

  /**
   * {@inheritDoc}
   */
  public Node getCorrespondingNode(Document document)
  {
    // The owner is found again in each document, so the ref holds no node.
    Node owner = _ownerRef.getCorrespondingNode(document);
    if (!DomUtils.isElement(owner))
      return null;

    return DomUtils.getAttributeNode((Element)owner, _namespace, _localName);
  }

  /**
   * Sets the attribute node on the owner element.
   * @throws IllegalStateException if the document has no element at the
   *   owner's place
   */
  public void putCorrespondingNode(Document document, Node node)
  {
    Node owner = _ownerRef.getCorrespondingNode(document);
    if (!DomUtils.isElement(owner))
      throw new IllegalStateException("No owner element for " + this + " in " + document);

    ((Element)owner).setAttributeNodeNS((Attr)node);
  }

  /**
   * An attribute's value is not reached by child paths.
   * @throws IllegalStateException always
   */
  public NodeRef getChildNodeRef(Node child)
  {
    // Attributes are leaves here. No path goes below them.
    throw new IllegalStateException("No child refs under the attribute " + this);
  }

  /**
   * {@inheritDoc}
   */
  public String getJavaExpression(String documentVariable)
  {
    // The owner expression is cast to Element. A null namespace is written as the literal null.
    return "((Element) " + _ownerRef.getJavaExpression(documentVariable) +
           ").getAttributeNodeNS(" + _literal(_namespace) + ", " +
           _literal(_localName) + ")";
  }

  /**
   * Refs are equal when their owner refs and attribute names are.
   */
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof AttrNodeRef))
      return false;

    AttrNodeRef other = (AttrNodeRef)o;
    return _ownerRef.equals(other._ownerRef) && _localName.equals(other._localName) &&
           ((_namespace == null) ? (other._namespace == null) :
                                   _namespace.equals(other._namespace));
  }

  @Override
  public int hashCode()
  {
    // This hashes the same three fields that equals compares. A null namespace adds 0.
    return (_ownerRef.hashCode() * 31 + _localName.hashCode()) * 31 +
           ((_namespace == null) ? 0 : _namespace.hashCode());
  }

  @Override
  public String toString()
  {
    return _ownerRef + "@" + ((_namespace == null) ? "" : "{" + _namespace + "}") +
           _localName;
  }

  private static String _literal(String s)
  {
    // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
    // not doubled again. For example, a"b becomes "a\"b".
    return (s == null) ? "null" :
           "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private final NodeRef _ownerRef;
  private final String _namespace;
  private final String _localName;
}
