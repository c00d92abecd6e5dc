package oracle.bali.xml.metadata;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * An XmlKey whose path and names are fixed when it is created.
 */
public final class ImmutableXmlKey
  extends XmlKey
{
  /**
   * Creates the key of a global element.
   */
  public static XmlKey createElementKey(QualifiedName elementName)
  {
    return new ImmutableXmlKey(Collections.singletonList(elementName), null, null);
  }

  /**
   * Creates the key of a global element.
   */
  public static XmlKey createElementKey(String namespace, String localName)
  {
    return createElementKey(QualifiedName.getQualifiedName(namespace, localName));
  }

  /**
   * Creates the key of an element from its path of qualified names, starting
   * at a global element.
   */
  public static XmlKey createElementKey(List<QualifiedName> elementPath)
  {
    // A null or empty path is refused; a global element needs at least its own name.
    if (elementPath == null || elementPath.isEmpty())
      throw new IllegalArgumentException("An element key needs a path");

    return new ImmutableXmlKey(_copy(elementPath), null, null);
  }

  /**
   * Creates the key of a global attribute (one that belongs to no element).
   */
  public static XmlKey createAttributeKey(QualifiedName attributeName)
  {
    return new ImmutableXmlKey(Collections.<QualifiedName>emptyList(), attributeName, null);
  }

  /**
   * Creates the key of an attribute without a namespace on a global element.
   */
  public static XmlKey createAttributeKey(QualifiedName elementName, String attributeName)
  {
    return createAttributeKey(elementName, QualifiedName.getQualifiedName(attributeName));
  }

  /**
   * Creates the key of an attribute on a global element.
   */
  public static XmlKey createAttributeKey(QualifiedName elementName, QualifiedName attributeName)
  {
    return new ImmutableXmlKey(Collections.singletonList(elementName), attributeName, null);
  }

  /**
   * Creates the key of an attribute without a namespace on the element with
   * the given path.
   */
  public static XmlKey createAttributeKey(List<QualifiedName> elementPath, String attributeName)
  {
    return new ImmutableXmlKey(_copy(elementPath), QualifiedName.getQualifiedName(attributeName), null);
  }

  /**
   * Creates the key that stands for a whole namespace (grammar).
   * @param namespace the namespace, or null for no namespace
   */
  public static XmlKey createNamespaceKey(String namespace)
  {
    // The empty namespace and null give the same key.
    if (namespace != null && namespace.length() == 0)
      namespace = null;

    return new ImmutableXmlKey(Collections.<QualifiedName>emptyList(), null, namespace);
  }

  /**
   * Returns the namespace key of the grammar that defines a key.
   */
  public static XmlKey getNamespaceKey(XmlKey key)
  {
    return createNamespaceKey(key.getTargetNamespace());
  }

  @Override
  public List<QualifiedName> getElementQNamePath()
  {
    return _path;
  }

  @Override
  public QualifiedName getAttributeQName()
  {
    return _attributeName;
  }

  @Override
  public String getNamespace()
  {
    // Only a key of node type 0, such as a namespace key, answers with its own stored namespace;
    // other keys take the superclass's answer.
    return (getNodeType() == 0)? _namespace: super.getNamespace();
  }

  /**
   * Returns the canonical immutable key equal to the given key.
   */
  static XmlKey __intern(XmlKey key)
  {
    ImmutableXmlKey immutable;
    if (key instanceof ImmutableXmlKey)
    {
      immutable = (ImmutableXmlKey)key;
    }
    else if (key.getNodeType() == 0)
    {
      immutable = (ImmutableXmlKey)createNamespaceKey(key.getNamespace());
    }
    else
    {
      // The path is copied, so later changes to the other key's list cannot alter the interned
      // key.
      immutable = new ImmutableXmlKey(_copy(key.getElementQNamePath()),
                                      key.getAttributeQName(), null);
    }

    // WeakHashMap is not thread-safe, so every lookup and insertion holds this lock.
    synchronized (_sInterned)
    {
      WeakReference<ImmutableXmlKey> ref = _sInterned.get(immutable);
      // The referent may already be collected while its entry lingers; this key then takes its
      // place.
      ImmutableXmlKey interned = (ref != null)? ref.get(): null;
      if (interned == null)
      {
        interned = immutable;
        // The value is a weak reference because a strong value would keep its own map key
        // reachable, and the entry would never be dropped.
        _sInterned.put(interned, new WeakReference<ImmutableXmlKey>(interned));
      }

      return interned;
    }
  }

  private ImmutableXmlKey(List<QualifiedName> path, QualifiedName attributeName, String namespace)
  {
    _path = path;
    _attributeName = attributeName;
    _namespace = namespace;
  }

  private static List<QualifiedName> _copy(List<QualifiedName> path)
  {
    // Null and empty both become the shared empty list; other paths are copied and wrapped, so
    // callers cannot change the key afterwards.
    if (path == null || path.isEmpty())
      return Collections.emptyList();

    return Collections.unmodifiableList(new ArrayList<QualifiedName>(path));
  }

  private final List<QualifiedName> _path;
  private final QualifiedName _attributeName;
  private final String _namespace;

  private static final Map<ImmutableXmlKey, WeakReference<ImmutableXmlKey>> _sInterned =
    new WeakHashMap<ImmutableXmlKey, WeakReference<ImmutableXmlKey>>();
}
