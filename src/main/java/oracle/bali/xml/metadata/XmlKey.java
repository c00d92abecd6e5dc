package oracle.bali.xml.metadata;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Node;

/**
 * Identifies an element, an attribute or a namespace for metadata lookups.
 * <p>
 * An element key is the path of qualified names from a global (top-level)
 * element down to the element; an attribute key is the path of its owner
 * element plus the attribute's qualified name (the path is empty for a global
 * attribute); a namespace key has neither and stands for a whole grammar.
 * Subclasses supply only the path and the attribute name; everything else,
 * including value-based <code>equals</code> and <code>hashCode</code>, is
 * derived from those two.
 */
public abstract class XmlKey
{
  /**
   * Creates a key.  Subclasses supply the path and the attribute name.
   */
  protected XmlKey()
  {
  }

  /**
   * @return the qualified names of the elements from a global element down to
   *         the element of this key (or the owner element of an attribute);
   *         empty for namespace keys and global attributes
   */
  public abstract List<QualifiedName> getElementQNamePath();

  /**
   * @return the qualified name of the attribute, or null if this is not an
   *         attribute key
   */
  public abstract QualifiedName getAttributeQName();

  /**
   * @return <code>Node.ELEMENT_NODE</code>, <code>Node.ATTRIBUTE_NODE</code>,
   *         the DOM node type of a global node-type key, or 0 for a namespace
   *         key
   */
  public short getNodeType()
  {
    // The attribute name is tested first because an attribute key also has a non-empty path (its
    // owner element). Testing the path first would report it as an element.
    if (getAttributeQName() != null)
      return Node.ATTRIBUTE_NODE;

    List<QualifiedName> path = getElementQNamePath();
    // A null path counts as empty, and 0 marks a namespace key.
    return (path != null && !path.isEmpty())? Node.ELEMENT_NODE: 0;
  }

  /**
   * @return the qualified name of the element of this key, or of the owner
   *         element of an attribute key; null if there is none
   */
  public QualifiedName getElementQName()
  {
    List<QualifiedName> path = getElementQNamePath();
    if (path == null || path.isEmpty())
      return null;

    // The last name is the element itself and earlier ones are its ancestors, e.g. path [a, b, c]
    // gives c.
    return path.get(path.size() - 1);
  }

  /**
   * @return the local name of the attribute or element, or null for other
   *         keys
   */
  public String getLocalName()
  {
    // Null for a namespace key, which has neither an attribute nor an element name.
    QualifiedName name = _getOwnName();
    return (name != null)? name.getName(): null;
  }

  /**
   * @return the namespace of the attribute or element name, or null if it
   *         has none
   */
  public String getNamespace()
  {
    QualifiedName name = _getOwnName();
    return (name != null)? name.getNamespace(): null;
  }

  /**
   * @return the namespace of the grammar that defines this key: the
   *         namespace of the name, or for an attribute without a namespace
   *         that of its owner element
   */
  public String getTargetNamespace()
  {
    String namespace = getNamespace();
    // An attribute without a namespace inherits its owner's, e.g. attribute id on element {ns}foo
    // gives ns. A global attribute has no owner, so the result stays null.
    if (namespace == null && getNodeType() == Node.ATTRIBUTE_NODE)
    {
      QualifiedName owner = getElementQName();
      if (owner != null)
        namespace = owner.getNamespace();
    }

    return namespace;
  }

  /**
   * Returns the canonical immutable key equal to this one, so that equal keys
   * held for a long time share one instance and keep no other objects alive.
   */
  public XmlKey intern()
  {
    return ImmutableXmlKey.__intern(this);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;

    if (!(o instanceof XmlKey))
      return false;

    XmlKey other = (XmlKey)o;
    // Node type is compared first so that an element key and an attribute key on that element,
    // which share a path, are never equal.
    if (getNodeType() != other.getNodeType())
      return false;

    // Namespace keys compare only their namespace; path and attribute name are ignored.
    if (getNodeType() == 0)
      return _equals(getNamespace(), other.getNamespace());

    // A null path equals an empty one here, so hashCode must normalize the path the same way.
    return _equals(getAttributeQName(), other.getAttributeQName()) &&
           _path(getElementQNamePath()).equals(_path(other.getElementQNamePath()));
  }

  @Override
  public int hashCode()
  {
    // Must agree with equals: namespace keys hash only the namespace, and a null namespace hashes
    // to 0.
    if (getNodeType() == 0)
    {
      String namespace = getNamespace();
      return (namespace != null)? namespace.hashCode(): 0;
    }

    // Relies on the List hashCode contract, so equal paths held in different List implementations
    // by different subclasses hash alike.
    int hash = getNodeType() * 31 + _path(getElementQNamePath()).hashCode();

    QualifiedName attribute = getAttributeQName();
    if (attribute != null)
      hash = hash * 31 + attribute.hashCode();

    return hash;
  }

  @Override
  public String toString()
  {
    switch (getNodeType())
    {
      case 0:
        return "XmlKey[namespace " + getNamespace() + "]";
      case Node.ELEMENT_NODE:
        return "XmlKey" + getElementQNamePath();
      case Node.ATTRIBUTE_NODE:
        return "XmlKey" + getElementQNamePath() + "@" + getAttributeQName();
      default:
        // Reached only if a subclass overrides getNodeType with another value.
        return "XmlKey[node type " + getNodeType() + "]";
    }
  }

  /**
   * The attribute name for attribute keys, the element name for element keys.
   */
  private QualifiedName _getOwnName()
  {
    QualifiedName attribute = getAttributeQName();
    return (attribute != null)? attribute: getElementQName();
  }

  /**
   * Treats a null path as empty, so equals and hashCode never throw on it.
   */
  private static List<QualifiedName> _path(List<QualifiedName> path)
  {
    return (path != null)? path: Collections.<QualifiedName>emptyList();
  }

  private static boolean _equals(Object a, Object b)
  {
    // Null-safe equality, where two nulls are equal.
    return (a == null)? b == null: a.equals(b);
  }
}
