package oracle.bali.xml.util.xpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A NamespaceContext over a map from prefix to namespace.  The
 * <code>xml</code> and <code>xmlns</code> prefixes are always bound as
 * XML Namespaces requires.
 */
public class XPathNamespaceContext implements NamespaceContext
{
  public XPathNamespaceContext()
  {
  }

  /**
   * Maps the prefix to the namespace, replacing any mapping of the prefix.
   */
  public synchronized void addNamespacePrefix(String prefix, String namespace)
  {
    _prefixToNamespace.put(prefix, namespace);
  }

  /**
   * Removes the mapping of the prefix.
   */
  public synchronized void removeNamespacePrefix(String prefix)
  {
    _prefixToNamespace.remove(prefix);
  }

  /**
   * Returns a copy of the prefix to namespace mappings, in the order they
   * were added.
   */
  public synchronized Map<String, String> getPrefixNamespaceMap()
  {
    // The copy lets callers iterate or change it without holding this object's lock.
    return new LinkedHashMap<String, String>(_prefixToNamespace);
  }

  /**
   * Replaces all prefix to namespace mappings.
   */
  public synchronized void setPrefixNamespaceMap(Map<String, String> prefixNamespaceMap)
  {
    _prefixToNamespace.clear();

    if (prefixNamespaceMap != null)
    {
      // A null map leaves no mappings. The argument's iteration order becomes the insertion order.
      _prefixToNamespace.putAll(prefixNamespaceMap);
    }
  }

  public synchronized String getNamespaceURI(String prefix)
  {
    // NamespaceContext requires IllegalArgumentException for a null prefix.
    if (prefix == null)
    {
      throw new IllegalArgumentException("null prefix");
    }

    // The xml and xmlns prefixes are checked before the map, so a mapping added for either of them
    // is never returned.
    if (XMLConstants.XML_NS_PREFIX.equals(prefix))
    {
      return XMLConstants.XML_NS_URI;
    }

    if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
    {
      return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
    }

    String namespace = _prefixToNamespace.get(prefix);

    // An unmapped prefix yields the empty string, not null, as NamespaceContext requires.
    return (namespace != null) ? namespace : XMLConstants.NULL_NS_URI;
  }

  /**
   * No lock is taken here. getPrefixes takes it.
   */
  public String getPrefix(String namespace)
  {
    Iterator<String> prefixes = getPrefixes(namespace);

    // This is the earliest added prefix for the namespace, since the map keeps insertion order.
    return prefixes.hasNext() ? prefixes.next() : null;
  }

  public synchronized Iterator<String> getPrefixes(String namespace)
  {
    if (namespace == null)
    {
      throw new IllegalArgumentException("null namespace");
    }

    if (XMLConstants.XML_NS_URI.equals(namespace))
    {
      return Collections.singletonList(XMLConstants.XML_NS_PREFIX).iterator();
    }

    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespace))
    {
      return Collections.singletonList(XMLConstants.XMLNS_ATTRIBUTE).iterator();
    }

    List<String> prefixes = new ArrayList<String>();

    for (Map.Entry<String, String> entry : _prefixToNamespace.entrySet())
    {
      if (namespace.equals(entry.getValue()))
      {
        prefixes.add(entry.getKey());
      }
    }

    // The iterator runs over a snapshot, so later changes to the mappings do not affect it, and
    // its remove throws.
    return Collections.unmodifiableList(prefixes).iterator();
  }

  private final Map<String, String> _prefixToNamespace = new LinkedHashMap<String, String>();
}
