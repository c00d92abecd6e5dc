package oracle.bali.xml.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Namespace declarations and prefixes in a DOM.  Only the namespace
 * declaration attributes (<code>xmlns</code>, <code>xmlns:p</code>) count
 * as declarations; a node's own prefix declares nothing.
 */
public final class NamespaceUtils
{
  private NamespaceUtils()
  {
  }

  /**
   * Returns the namespace bindings in scope at a node: a map from prefix to
   * namespace, with "" as the prefix of the default namespace, built from
   * the declarations on the node (or, for an attribute, its owner element)
   * and its ancestors; the nearest declaration of a prefix wins.  A default
   * namespace undeclared with <code>xmlns=""</code> maps to "".
   */
  public static Map getPrefixesInScope(Node node)
  {
    Map<String, String> prefixes = new HashMap<String, String>();
    // For an attribute, scope starts at its owner element. A detached attribute has no owner, so
    // it gets an empty map.
    Node element = (node instanceof Attr) ? ((Attr)node).getOwnerElement() : node;

    for (; element != null; element = element.getParentNode())
    {
      // Document and fragment nodes are skipped, but the walk continues above them.
      if (element.getNodeType() != Node.ELEMENT_NODE)
      {
        continue;
      }

      NamedNodeMap attributes = element.getAttributes();

      for (int i = 0; i < attributes.getLength(); i++)
      {
        Node attribute = attributes.item(i);
        String prefix = _getDeclaredPrefix(attribute);

        // Walking outward and keeping only the first entry for each prefix makes the nearest
        // declaration win.
        if ((prefix != null) && !prefixes.containsKey(prefix))
        {
          prefixes.put(prefix, attribute.getNodeValue());
        }
      }
    }

    // xmlns:p="" (XML 1.1) unbinds p: it hides outer declarations of p but
    // binds nothing
    prefixes.entrySet().removeIf(entry -> (entry.getKey().length() > 0) &&
                                          entry.getValue().isEmpty());

    return prefixes;
  }

  /**
   * Makes the prefixes of the elements and attributes of a subtree that is
   * about to be inserted into (or was just inserted into) a parent match
   * the namespace declarations in scope there, declaring namespaces where
   * needed.  The subtree's nodes keep their namespaces.
   * <p>
   * For each element and namespaced attribute, in document order:
   * <ul>
   * <li>a prefix already bound to the node's namespace in scope is kept;</li>
   * <li>otherwise the nearest prefix bound to the namespace in scope is used
   *     (for elements the default namespace counts as such a prefix);</li>
   * <li>otherwise a prefix is declared: the node's own prefix if it is free,
   *     else the lookup's default prefix, made unique with a number if it is
   *     already bound to another namespace.  If neither gives a prefix, an
   *     element gets a default namespace declaration of its own, and an
   *     attribute a generated prefix "ns", "ns1", ...</li>
   * </ul>
   * An element without a namespace under a default namespace gets
   * <code>xmlns=""</code>.  Prefixes are declared on the document element
   * (the topmost element above the parent) if <code>declareOnRoot</code> is
   * true and there is one, otherwise on the top element of the subtree.
   *
   * @param parent the node the subtree is inserted into; may be null
   * @param subtree the root of the subtree (an element, attribute or
   *   document fragment; other nodes are left alone)
   * @param lookup supplies preferred prefixes; may be null
   * @param declareOnRoot true to declare new prefixes on the document element
   */
  public static void fixPrefixes(
    Node                parent,
    Node                subtree,
    DefaultPrefixLookup lookup,
    boolean             declareOnRoot)
  {
    // With no parent there is no document element, so new declarations go on the subtree's top
    // element.
    Element rootElement = declareOnRoot ? _getTopElement(parent) : null;

    if (subtree.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
    {
      // Each child element gets its own fixer, and so its own declaration target when
      // declareOnRoot is false.
      for (Node child : _getChildElements(subtree))
      {
        new PrefixFixer(parent, child, lookup, rootElement).fixElement((Element)child);
      }
    }
    else if (subtree.getNodeType() == Node.ELEMENT_NODE)
    {
      new PrefixFixer(parent, subtree, lookup, rootElement).fixElement((Element)subtree);
    }
    else if ((subtree.getNodeType() == Node.ATTRIBUTE_NODE) &&
             (parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE))
    {
      new PrefixFixer(parent, subtree, lookup, rootElement).fixAttribute((Element)parent,
                                                                         (Attr)subtree);
    }
  }

  /**
   * Fixes the prefixes of one subtree.  The scope of a node of the subtree
   * is its ancestors up to the subtree's top node, then the parent and its
   * ancestors.
   */
  private static final class PrefixFixer
  {
    PrefixFixer(Node parent, Node top, DefaultPrefixLookup lookup, Element rootElement)
    {
      _parent = parent;
      _top = top;
      _lookup = lookup;

      if (rootElement != null)
      {
        _declarationTarget = rootElement;
      }
      else if (top.getNodeType() == Node.ELEMENT_NODE)
      {
        _declarationTarget = (Element)top;
      }
      else
      {
        // Only reached for an attribute subtree, which fixPrefixes handles only when its parent is
        // an element.
        _declarationTarget = (Element)parent;
      }
    }

    /**
     * Fixes the element, its attributes and its descendants.
     */
    void fixElement(Element element)
    {
      String namespace = _getNamespace(element);

      // A node without a local name was created without namespace support, so its prefix and
      // attributes are left alone; its children are still fixed.
      if (element.getLocalName() != null)
      {
        if (namespace == null)
        {
          // Without xmlns="" the element would fall into the inherited default namespace.
          // _lookupNamespace returns null under an existing xmlns="", so that declaration is never
          // repeated.
          if (_lookupNamespace(element, "") != null)
          {
            element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                                   XMLConstants.XMLNS_ATTRIBUTE, "");
          }
        }
        else
        {
          _fixElementPrefix(element, namespace);
        }

        // the attribute list changes as prefixes are fixed, so work on a copy
        NamedNodeMap attributes = element.getAttributes();
        List<Attr> attributeList = new ArrayList<Attr>(attributes.getLength());

        for (int i = 0; i < attributes.getLength(); i++)
        {
          attributeList.add((Attr)attributes.item(i));
        }

        for (Attr attribute : attributeList)
        {
          fixAttribute(element, attribute);
        }
      }

      for (Node child : _getChildElements(element))
      {
        fixElement((Element)child);
      }
    }

    /**
     * Fixes a namespaced attribute of the element.
     */
    void fixAttribute(Element owner, Attr attribute)
    {
      String namespace = _getNamespace(attribute);

      // Attributes in no namespace, those created without namespace support, and namespace
      // declarations themselves keep their names.
      if ((namespace == null) || (attribute.getLocalName() == null) ||
          XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespace))
      {
        return;
      }

      String prefix = attribute.getPrefix();
      String newPrefix;

      // The xml prefix is bound by definition and is never declared.
      if (XMLConstants.XML_NS_URI.equals(namespace))
      {
        newPrefix = XMLConstants.XML_NS_PREFIX;
      }
      else if ((prefix != null) && namespace.equals(_lookupNamespace(owner, prefix)))
      {
        newPrefix = prefix;
      }
      else
      {
        // The default namespace is not allowed here, because an unprefixed attribute is in no
        // namespace.
        newPrefix = _findPrefix(owner, namespace, false);

        if (newPrefix == null)
        {
          newPrefix = _choosePrefix(owner, namespace, prefix, true);
          _declare(newPrefix, namespace);
        }
      }

      if (!newPrefix.equals(prefix))
      {
        _setAttributePrefix(owner, attribute, newPrefix);
      }
    }

    private void _fixElementPrefix(Element element, String namespace)
    {
      String prefix = element.getPrefix();
      String prefixKey = (prefix == null) ? "" : prefix;

      // An unprefixed element already matches if the default namespace in scope is its own.
      if (namespace.equals(_lookupNamespace(element, prefixKey)))
      {
        return;
      }

      if (XMLConstants.XML_NS_URI.equals(namespace))
      {
        element.setPrefix(XMLConstants.XML_NS_PREFIX);

        return;
      }

      String newPrefix = _findPrefix(element, namespace, true);

      if (newPrefix == null)
      {
        newPrefix = _choosePrefix(element, namespace, prefix, false);

        if (newPrefix == null)
        {
          // no prefix wanted: the element declares the default namespace
          element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                                 XMLConstants.XMLNS_ATTRIBUTE, namespace);
          newPrefix = "";
        }
        else
        {
          _declare(newPrefix, namespace);
        }
      }

      // The empty prefix means the default namespace, which DOM expresses as a null prefix.
      element.setPrefix((newPrefix.length() == 0) ? null : newPrefix);
    }

    /**
     * Returns the nearest prefix bound to the namespace in the element's
     * scope ("" for the default namespace, if allowed), or null.
     */
    private String _findPrefix(Element element, String namespace, boolean allowDefault)
    {
      Set<String> seenPrefixes = new HashSet<String>();

      for (Node node = element; node != null; node = _getScopeParent(node))
      {
        if (node.getNodeType() != Node.ELEMENT_NODE)
        {
          continue;
        }

        NamedNodeMap attributes = node.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++)
        {
          Node attribute = attributes.item(i);
          String prefix = _getDeclaredPrefix(attribute);

          // only the nearest declaration of a prefix is its binding
          if ((prefix != null) && seenPrefixes.add(prefix) &&
              namespace.equals(attribute.getNodeValue()) &&
              (allowDefault || (prefix.length() > 0)))
          {
            return prefix;
          }
        }
      }

      return null;
    }

    /**
     * Returns the prefix to declare for the namespace: the node's own prefix
     * if it is free, else the lookup's (numbered if taken), else for an
     * attribute a generated one; null if an element should declare the
     * default namespace instead.
     */
    private String _choosePrefix(
      Element element,
      String  namespace,
      String  ownPrefix,
      boolean isAttribute)
    {
      if ((ownPrefix != null) && _isFree(element, ownPrefix))
      {
        return ownPrefix;
      }

      String base = (_lookup != null) ? _lookup.getDefaultPrefix(namespace) : null;

      // The xml and xmlns prefixes cannot be declared. When no usable base remains, an element
      // declares the default namespace instead.
      if ((base == null) || (base.length() == 0) ||
          XMLConstants.XML_NS_PREFIX.equals(base) || XMLConstants.XMLNS_ATTRIBUTE.equals(base))
      {
        if (!isAttribute)
        {
          return null;
        }

        base = _GENERATED_PREFIX;
      }

      String prefix = base;

      // The bare base is tried first, then a number is added: "p", "p1", "p2", ...
      for (int i = 1; !_isFree(element, prefix); i++)
      {
        prefix = base + i;
      }

      return prefix;
    }

    /**
     * Returns true if the prefix is not bound in the element's scope, nor
     * declared where new declarations go.
     */
    private boolean _isFree(Element element, String prefix)
    {
      // The xml and xmlns prefixes are never free.
      return !XMLConstants.XML_NS_PREFIX.equals(prefix) &&
             !XMLConstants.XMLNS_ATTRIBUTE.equals(prefix) &&
             (_lookupNamespace(element, prefix) == null) &&
             !_declarationTarget.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefix);
    }

    private void _declare(String prefix, String namespace)
    {
      _declarationTarget.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                                        XMLConstants.XMLNS_ATTRIBUTE + ":" + prefix, namespace);
    }

    /**
     * Returns the namespace bound to the prefix ("" for the default) in the
     * element's scope, or null if it is unbound or, for the default, no
     * namespace.
     */
    private String _lookupNamespace(Element element, String prefix)
    {
      for (Node node = element; node != null; node = _getScopeParent(node))
      {
        if (node.getNodeType() != Node.ELEMENT_NODE)
        {
          continue;
        }

        NamedNodeMap attributes = node.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++)
        {
          Node attribute = attributes.item(i);

          if (prefix.equals(_getDeclaredPrefix(attribute)))
          {
            String namespace = attribute.getNodeValue();

            // A nearest declaration with an empty value (xmlns="" or xmlns:p="") still ends the
            // search and hides outer bindings.
            return (namespace.length() > 0) ? namespace : null;
          }
        }
      }

      return null;
    }

    private Node _getScopeParent(Node node)
    {
      // From the subtree's top, scope continues at the parent, so a subtree that is not yet
      // inserted sees the parent's bindings. With a null parent the walk ends at the top.
      return (node == _top) ? _parent : node.getParentNode();
    }

    private final Node _parent;
    private final Node _top;
    private final DefaultPrefixLookup _lookup;
    private final Element _declarationTarget;
  }

  /**
   * Gives an attribute a new prefix.  An attribute of an element is
   * replaced, since a DOM may index attributes by their qualified names.
   */
  private static void _setAttributePrefix(Element owner, Attr attribute, String prefix)
  {
    // A detached attribute can be renamed in place.
    if (attribute.getOwnerElement() == null)
    {
      attribute.setPrefix(prefix);
    }
    else
    {
      // The namespace and value are read before removal. The owner then holds a new Attr, so the
      // old node is no longer its attribute.
      String namespace = attribute.getNamespaceURI();
      String value = attribute.getValue();

      owner.removeAttributeNode(attribute);
      owner.setAttributeNS(namespace, prefix + ":" + attribute.getLocalName(), value);
    }
  }

  /**
   * Returns the prefix an attribute declares ("" for the default
   * namespace), or null if it is no namespace declaration.
   */
  private static String _getDeclaredPrefix(Node attribute)
  {
    String name = attribute.getNodeName();

    // A name like "xmlnsfoo" starts with "xmlns" but is no declaration, and falls through to null.
    if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE))
    {
      if (name.length() == XMLConstants.XMLNS_ATTRIBUTE.length())
      {
        return "";
      }
      else if (name.charAt(XMLConstants.XMLNS_ATTRIBUTE.length()) == ':')
      {
        return name.substring(XMLConstants.XMLNS_ATTRIBUTE.length() + 1);
      }
    }

    return null;
  }

  private static String _getNamespace(Node node)
  {
    String namespace = node.getNamespaceURI();

    // An empty namespace URI is treated as no namespace.
    return ((namespace == null) || (namespace.length() == 0)) ? null : namespace;
  }

  /**
   * Returns the topmost element at or above the node, or null.
   */
  private static Element _getTopElement(Node node)
  {
    Element top = null;

    // The walk goes all the way up, so the last element seen is the topmost. A null node gives
    // null.
    for (; node != null; node = node.getParentNode())
    {
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        top = (Element)node;
      }
    }

    return top;
  }

  private static List<Node> _getChildElements(Node node)
  {
    List<Node> children = new ArrayList<Node>();

    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        children.add(child);
      }
    }

    return children;
  }

  private static final String _GENERATED_PREFIX = "ns";
}
