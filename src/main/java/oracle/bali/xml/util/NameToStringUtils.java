package oracle.bali.xml.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Node;

/**
 * Writes XmlKeys as strings and reads them back, e.g. for keys kept in
 * layout files.  The namespaces of the names are written as prefixes, with
 * the mappings of the prefixes written in front of the key:
 * <pre>
 *   key      ::= mapping* ( '#' nodeType | path? ( '@' name )? )
 *   mapping  ::= '{' prefix? '=' namespace '}'
 *   path     ::= name ( '/' name )*
 *   name     ::= ( prefix ':' )? localName
 *   nodeType ::= 'document' | 'text' | 'cdata-section' | 'comment'
 *              | 'processing-instruction'
 * </pre>
 * For example <code>{p=http://x}p:a/b@c</code> is the attribute
 * <code>c</code> (no namespace) of the element <code>b</code> (in the
 * default namespace) under the element <code>a</code> in namespace
 * <code>http://x</code>.  As in XML, unprefixed element names are in the
 * default namespace, and unprefixed attribute names in no namespace.
 * A mapping with an empty prefix sets the default namespace, and one with
 * an empty namespace sets it to none.  A key of mappings only stands for
 * the default namespace (a namespace key).  A key contains no spaces, so
 * keys may be listed separated by spaces.
 */
public final class NameToStringUtils
{
  private NameToStringUtils()
  {
  }

  /**
   * Thrown when a string is not a well-formed key.
   */
  public static class ParseException extends Exception
  {
    /**
     * @param message what is wrong
     * @param string the string being parsed
     * @param index the index at which the problem was found
     */
    public ParseException(String message, String string, int index)
    {
      super(message + " at index " + index + " of \"" + string + "\"");
    }
  }

  /**
   * Writes the key with no default namespace: every namespaced name gets a
   * prefix.
   */
  public static StringBuilder writeXmlKeyWithPrefixMappings(XmlKey key)
  {
    return writeXmlKeyWithPrefixMappings(key, null);
  }

  /**
   * Writes the key, leaving element names in the default namespace
   * unprefixed.  The default namespace is not written as a mapping, so the
   * reader must be given it.
   *
   * @param key the key to write
   * @param defaultNamespace the default namespace; null for none
   */
  public static StringBuilder writeXmlKeyWithPrefixMappings(
    XmlKey key,
    String defaultNamespace)
  {
    StringBuilder buffer = new StringBuilder();
    short nodeType = key.getNodeType();

    // Node type 0 marks a namespace key; every type other than element and attribute is written as
    // '#' and its name.
    if ((nodeType != 0) && (nodeType != Node.ELEMENT_NODE) && (nodeType != Node.ATTRIBUTE_NODE))
    {
      return buffer.append('#').append(_getNodeTypeName(nodeType));
    }

    if (nodeType == 0)
    {
      // A namespace key is just a default mapping. A null namespace writes "{=}", which reads back
      // as no namespace.
      _appendMapping(buffer, "", key.getNamespace());

      return buffer;
    }

    List<QualifiedName> path = key.getElementQNamePath();
    QualifiedName attributeName = key.getAttributeQName();

    // an element without a namespace cannot be unprefixed under a default
    // namespace, so the default namespace is reset
    for (QualifiedName name : path)
    {
      if ((name.getNamespace() == null) && (defaultNamespace != null))
      {
        _appendMapping(buffer, "", null);
        defaultNamespace = null;

        break;
      }
    }

    // Namespaces are kept in order of first use, so the mappings come out in the same order as the
    // prefixes "ns0", "ns1", ... in the names.
    Map<String, String> namespaceToPrefix = new LinkedHashMap<String, String>();
    StringBuilder names = new StringBuilder();

    for (int i = 0; i < path.size(); i++)
    {
      if (i > 0)
      {
        names.append('/');
      }

      QualifiedName name = path.get(i);
      String namespace = name.getNamespace();

      // Only an element in the default namespace goes unprefixed.
      if ((namespace != null) && !namespace.equals(defaultNamespace))
      {
        names.append(_getPrefix(namespaceToPrefix, namespace)).append(':');
      }

      names.append(name.getName());
    }

    if (attributeName != null)
    {
      names.append('@');

      String namespace = attributeName.getNamespace();

      // A namespaced attribute always gets a prefix, since an unprefixed attribute is read as
      // being in no namespace.
      if (namespace != null)
      {
        names.append(_getPrefix(namespaceToPrefix, namespace)).append(':');
      }

      names.append(attributeName.getName());
    }

    // The prefixes are only known once the names have been walked, so the mappings are appended
    // now and placed in front of the names. A reset mapping written above always comes first.
    for (Map.Entry<String, String> entry : namespaceToPrefix.entrySet())
    {
      _appendMapping(buffer, entry.getValue(), entry.getKey());
    }

    return buffer.append(names);
  }

  /**
   * Reads a key from a string, starting at <code>index[0]</code>, and sets
   * <code>index[0]</code> to the index after it: the end of the string or
   * the space that ends the key.
   *
   * @param prefixToNamespace the prefixes bound outside the key; the null
   *   or "" prefix is the default namespace
   * @param string the string to read
   * @param index a one-element array holding the index to start at
   * @return the key, or null if the key is empty
   * @throws ParseException if the key is not well-formed or uses an unbound
   *   prefix
   */
  public static XmlKey parseXmlKeyWithPrefixMappings(
    Map<String, String> prefixToNamespace,
    String              string,
    int[]               index)
    throws ParseException
  {
    // This copy turns a null prefix into "" and leaves the caller's map untouched; mappings inside
    // the key override it.
    Map<String, String> prefixes = new HashMap<String, String>();

    if (prefixToNamespace != null)
    {
      for (Map.Entry<String, String> entry : prefixToNamespace.entrySet())
      {
        String prefix = entry.getKey();

        prefixes.put((prefix == null) ? "" : prefix, entry.getValue());
      }
    }

    int length = string.length();
    int start = index[0];
    int i = start;

    // the mappings
    while ((i < length) && (string.charAt(i) == '{'))
    {
      // The prefix runs to the first '=' and the namespace to the first '}' after it. So a
      // namespace may contain '=' but not '}', and a missing '}' fails here too.
      int equals = string.indexOf('=', i);
      int close = string.indexOf('}', i);

      if ((equals < 0) || (close < equals))
      {
        throw new ParseException("Malformed prefix mapping", string, i);
      }

      String prefix = string.substring(i + 1, equals);

      if ((prefix.length() > 0) && !_isNCName(prefix))
      {
        throw new ParseException("Invalid prefix", string, i + 1);
      }

      String namespace = string.substring(equals + 1, close);
      // An empty namespace is stored as null. Under the empty prefix this means no default
      // namespace; under any other prefix it leaves the prefix unbound.
      prefixes.put(prefix, (namespace.length() > 0) ? namespace : null);
      i = close + 1;
    }

    // If nothing was read, the key is empty: null is returned and the index is left at the start.
    // A caller listing keys must skip the separating spaces itself.
    if (_isKeyEnd(string, i))
    {
      index[0] = i;

      // mappings only: the namespace key of the default namespace
      return (i > start) ? ImmutableXmlKey.createNamespaceKey(prefixes.get("")) : null;
    }

    // a node type
    if (string.charAt(i) == '#')
    {
      // A node type name runs up to the next space.
      int end = _findKeyEnd(string, i);
      XmlKey key = _getNodeTypeKey(string.substring(i + 1, end));

      if (key == null)
      {
        throw new ParseException("Unknown node type", string, i + 1);
      }

      index[0] = end;

      return key;
    }

    // the element path
    List<QualifiedName> path = new ArrayList<QualifiedName>();

    // A key that starts with '@' has an empty path, making it an attribute key with no element.
    if (string.charAt(i) != '@')
    {
      while (true)
      {
        // A name ends at '/', '@', '{', '}' or a space. Any of these that ends up out of place is
        // rejected below as an unexpected character.
        int end = _findNameEnd(string, i);
        path.add(_resolveName(string, i, end, prefixes, true));
        i = end;

        if ((i < length) && (string.charAt(i) == '/'))
        {
          i++;
        }
        else
        {
          break;
        }
      }
    }

    QualifiedName attributeName = null;

    if ((i < length) && (string.charAt(i) == '@'))
    {
      int end = _findNameEnd(string, i + 1);
      attributeName = _resolveName(string, i + 1, end, prefixes, false);
      i = end;
    }

    if (!_isKeyEnd(string, i))
    {
      throw new ParseException("Unexpected character", string, i);
    }

    index[0] = i;

    // The path is non-empty here, since a key starting with neither '#' nor '@' has read at least
    // one name.
    if (attributeName == null)
    {
      return ImmutableXmlKey.createElementKey(path);
    }

    if (path.isEmpty())
    {
      return ImmutableXmlKey.createAttributeKey(attributeName);
    }

    if (path.size() == 1)
    {
      return ImmutableXmlKey.createAttributeKey(path.get(0), attributeName);
    }

    // Only an attribute in no namespace under a nested path has a factory.
    if (attributeName.getNamespace() == null)
    {
      return ImmutableXmlKey.createAttributeKey(path, attributeName.getName());
    }

    return new PathAttributeKey(path, attributeName);
  }

  // ------------------------------------------------------------------

  /**
   * The key of a namespaced attribute of a nested element, which
   * ImmutableXmlKey has no factory for.
   */
  private static final class PathAttributeKey extends XmlKey
  {
    PathAttributeKey(List<QualifiedName> path, QualifiedName attributeName)
    {
      _path = Collections.unmodifiableList(path);
      _attributeName = attributeName;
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

    private final List<QualifiedName> _path;
    private final QualifiedName _attributeName;
  }

  /**
   * Resolves the name between start and end to a QualifiedName.
   */
  private static QualifiedName _resolveName(
    String              string,
    int                 start,
    int                 end,
    Map<String, String> prefixes,
    boolean             isElement)
    throws ParseException
  {
    String name = string.substring(start, end);
    int colon = name.indexOf(':');
    // With no colon the prefix is "". A leading colon gives "" as well, but then fails the check
    // below.
    String prefix = (colon < 0) ? "" : name.substring(0, colon);
    String localName = name.substring(colon + 1);

    if (!_isNCName(localName) || ((colon >= 0) && !_isNCName(prefix)))
    {
      throw new ParseException("Invalid name", string, start);
    }

    String namespace;

    if (prefix.length() == 0)
    {
      namespace = isElement ? prefixes.get("") : null;
    }
    else if (prefixes.containsKey(prefix) && (prefixes.get(prefix) != null))
    {
      namespace = prefixes.get(prefix);
    }
    else
    {
      throw new ParseException("Unbound prefix " + prefix, string, start);
    }

    return QualifiedName.getQualifiedName(namespace, localName);
  }

  private static boolean _isNCName(String name)
  {
    // A colon is excluded here whatever isValidName allows, so a name has at most one colon.
    return XmlNameUtils.isValidName(name) && (name.indexOf(':') < 0);
  }

  /**
   * Returns the index of the first character after the name starting at
   * start.
   */
  private static int _findNameEnd(String string, int start)
  {
    int i = start;

    while ((i < string.length()) && ("/@{} ".indexOf(string.charAt(i)) < 0))
    {
      i++;
    }

    return i;
  }

  private static int _findKeyEnd(String string, int start)
  {
    int end = string.indexOf(' ', start);

    return (end < 0) ? string.length() : end;
  }

  private static boolean _isKeyEnd(String string, int i)
  {
    return (i >= string.length()) || (string.charAt(i) == ' ');
  }

  private static String _getPrefix(Map<String, String> namespaceToPrefix, String namespace)
  {
    String prefix = namespaceToPrefix.get(namespace);

    if (prefix == null)
    {
      // The prefix number is the count of namespaces seen so far, giving "ns0", "ns1", ... which
      // are unique within one key.
      prefix = _GENERATED_PREFIX + namespaceToPrefix.size();
      namespaceToPrefix.put(namespace, prefix);
    }

    return prefix;
  }

  private static void _appendMapping(StringBuilder buffer, String prefix, String namespace)
  {
    buffer.append('{').append(prefix).append('=');

    if (namespace != null)
    {
      buffer.append(namespace);
    }

    buffer.append('}');
  }

  private static String _getNodeTypeName(short nodeType)
  {
    for (int i = 0; i < _NODE_TYPES.length; i++)
    {
      if (_NODE_TYPES[i] == nodeType)
      {
        return _NODE_TYPE_NAMES[i];
      }
    }

    return String.valueOf(nodeType);
  }

  private static XmlKey _getNodeTypeKey(String name)
  {
    for (int i = 0; i < _NODE_TYPE_NAMES.length; i++)
    {
      if (_NODE_TYPE_NAMES[i].equals(name))
      {
        return _NODE_TYPE_KEYS[i];
      }
    }

    return null;
  }

  private static final String _GENERATED_PREFIX = "ns";

  /**
   * These three arrays are parallel: entry i of each must describe the same node type.
   */
  private static final short[] _NODE_TYPES =
  {
    Node.DOCUMENT_NODE, Node.TEXT_NODE, Node.CDATA_SECTION_NODE, Node.COMMENT_NODE,
    Node.PROCESSING_INSTRUCTION_NODE
  };

  private static final String[] _NODE_TYPE_NAMES =
  {
    "document", "text", "cdata-section", "comment", "processing-instruction"
  };

  private static final XmlKey[] _NODE_TYPE_KEYS =
  {
    GlobalNodeTypeKey.DOCUMENT_KEY, GlobalNodeTypeKey.TEXT_KEY,
    GlobalNodeTypeKey.CDATA_SECTION_KEY, GlobalNodeTypeKey.COMMENT_KEY,
    GlobalNodeTypeKey.PROCESSING_INSTRUCTION_KEY
  };
}
