package oracle.bali.xml.grammar;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A namespace and local name pair.  Instances are interned, so two
 * QualifiedNames with the same namespace and name (and, for the names of
 * fixed-attribute elements, the same discriminating attribute) are the same
 * object and may be compared with <code>==</code>.  A null namespace and the
 * empty namespace are the same: both are held as null, as the DOM does.
 */
public final class QualifiedName implements Comparable<QualifiedName>
{
  /**
   * Returns the interned QualifiedName for a namespace and a local name.
   */
  public static QualifiedName getQualifiedName(String namespace, String name)
  {
    return getQualifiedName(namespace, name, null, null, null);
  }

  /**
   * Returns the interned QualifiedName for a name in no namespace.
   */
  public static QualifiedName getQualifiedName(String name)
  {
    return getQualifiedName(null, name);
  }

  /**
   * Returns the interned QualifiedName of an element that is told apart from
   * its siblings of the same name by the fixed value of one of its attributes.
   */
  public static QualifiedName getQualifiedName(
    String namespace,
    String name,
    String attributeNamespace,
    String attributeName,
    String attributeValue)
  {
    QualifiedName key = new QualifiedName(namespace, name, attributeNamespace,
                                          attributeName, attributeValue);
    // putIfAbsent makes interning atomic: if two threads intern the same name at once, both get
    // the instance that was stored first. Entries are never removed, so every distinct name stays
    // reachable.
    QualifiedName interned = _sNames.putIfAbsent(key, key);
    return (interned != null) ? interned : key;
  }

  /**
   * @return the namespace, or null for no namespace
   */
  public String getNamespace()
  {
    return _namespace;
  }

  /**
   * @return the local name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @return the namespace of the discriminating fixed attribute, or null
   */
  public String getAttributeNamespace()
  {
    return _attributeNamespace;
  }

  /**
   * @return the name of the discriminating fixed attribute, or null
   */
  public String getAttributeName()
  {
    return _attributeName;
  }

  /**
   * @return the value of the discriminating fixed attribute, or null
   */
  public String getAttributeValue()
  {
    return _attributeValue;
  }

  /**
   * @return the name in the form <code>{namespace}name</code>, or just the
   *         name when there is no namespace
   */
  public String getQualifiedName()
  {
    return (_namespace == null) ? _name : "{" + _namespace + "}" + _name;
  }

  @Override
  public int compareTo(QualifiedName other)
  {
    int result = _compare(_namespace, other._namespace);
    if (result == 0)
      result = _name.compareTo(other._name);
    if (result == 0)
      result = _compare(_attributeNamespace, other._attributeNamespace);
    if (result == 0)
      result = _compare(_attributeName, other._attributeName);
    if (result == 0)
      result = _compare(_attributeValue, other._attributeValue);
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof QualifiedName))
      return false;
    QualifiedName other = (QualifiedName)o;
    // Interning needs this: the new key finds the stored instance only through equals and
    // hashCode.
    return _compare(_namespace, other._namespace) == 0 &&
           _name.equals(other._name) &&
           _compare(_attributeNamespace, other._attributeNamespace) == 0 &&
           _compare(_attributeName, other._attributeName) == 0 &&
           _compare(_attributeValue, other._attributeValue) == 0;
  }

  @Override
  public int hashCode()
  {
    int hash = ((_namespace == null) ? 0 : _namespace.hashCode()) * 31 + _name.hashCode();
    // Only the attribute value of the discriminating part is hashed. Names that differ only in
    // attribute namespace or name collide but stay unequal, which equals allows.
    if (_attributeValue != null)
      hash = hash * 31 + _attributeValue.hashCode();
    return hash;
  }

  @Override
  public String toString()
  {
    String s = getQualifiedName();
    // For example {urn:a}item with attribute type='x' gives {urn:a}item[@type='x']; the attribute
    // namespace is not shown.
    if (_attributeName != null)
      s = s + "[@" + _attributeName + "='" + _attributeValue + "']";
    return s;
  }

  private QualifiedName(
    String namespace,
    String name,
    String attributeNamespace,
    String attributeName,
    String attributeValue)
  {
    _namespace = (namespace == null || namespace.length() == 0) ? null : namespace;
    _name = name;
    // The attribute namespace is kept only together with an attribute name, and unlike the element
    // namespace an empty one is not turned into null.
    _attributeNamespace =
      (attributeName == null || attributeNamespace == null) ? null : attributeNamespace;
    _attributeName = attributeName;
    _attributeValue = attributeValue;
  }

  private static int _compare(String a, String b)
  {
    // Null sorts before any string, so names in no namespace come first.
    if (a == null)
      return (b == null) ? 0 : -1;
    return (b == null) ? 1 : a.compareTo(b);
  }

  private final String _namespace;
  private final String _name;
  private final String _attributeNamespace;
  private final String _attributeName;
  private final String _attributeValue;

  private static final ConcurrentMap<QualifiedName, QualifiedName> _sNames =
    new ConcurrentHashMap<QualifiedName, QualifiedName>();
}
