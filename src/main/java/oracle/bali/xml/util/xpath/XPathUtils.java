package oracle.bali.xml.util.xpath;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * XPath helpers for XPathEvaluators.
 */
public final class XPathUtils
{
  private XPathUtils()
  {
  }

  /**
   * Returns a prefix for the namespace that can be added to the evaluator:
   * a prefix the evaluator already maps to the namespace, or else an unused
   * prefix "ns0", "ns1", ...  The prefix is not added.
   */
  public static String getPrefix(String namespace, XPathEvaluator evaluator)
  {
    Map<String, String> prefixes = evaluator.getPrefixNamespaceMap();

    for (Map.Entry<String, String> entry : prefixes.entrySet())
    {
      // A null namespace throws NullPointerException here.
      if (namespace.equals(entry.getValue()))
      {
        return entry.getKey();
      }
    }

    // This ends because the map is finite. With ns0 and ns1 taken, it returns ns2.
    for (int i = 0; ; i++)
    {
      String prefix = _GENERATED_PREFIX + i;

      if (!prefixes.containsKey(prefix))
      {
        return prefix;
      }
    }
  }

  /**
   * Returns an absolute XPath that selects exactly the node, such as
   * <code>/p:root[1]/p:item[2]/@name</code>.  Every step has a position
   * predicate, and every name in a namespace has a prefix of the evaluator
   * (one is added to the evaluator if it has none for the namespace), so
   * the path selects the node when evaluated with the evaluator, whatever
   * the prefixes of the document.
   *
   * @param node the node; an element, attribute, text, CDATA section,
   *   comment, processing instruction or document
   * @param evaluator the evaluator whose prefixes the path uses
   * @return the path; "/" for a document
   */
  public static String getCanonicalXPathForNode(Node node, XPathEvaluator evaluator)
  {
    // The document has no step of its own, and _appendPath would reject it.
    if (node.getNodeType() == Node.DOCUMENT_NODE)
    {
      return "/";
    }

    StringBuilder path = new StringBuilder();
    _appendPath(path, node, evaluator);

    return path.toString();
  }

  private static void _appendPath(StringBuilder path, Node node, XPathEvaluator evaluator)
  {
    // An attribute's parent in DOM is null, so its owner element is used to reach the path above
    // it.
    Node parent = (node.getNodeType() == Node.ATTRIBUTE_NODE) ? ((Attr)node).getOwnerElement()
                                                              : node.getParentNode();

    // Recursion stops below the document, so the path starts with "/". A node in no document gets
    // a path from its topmost ancestor.
    if ((parent != null) && (parent.getNodeType() != Node.DOCUMENT_NODE))
    {
      _appendPath(path, parent, evaluator);
    }

    path.append('/');

    switch (node.getNodeType())
    {
      case Node.ATTRIBUTE_NODE:
        path.append('@');
        _appendName(path, node, evaluator);

        // No position predicate is added here, because an element holds at most one attribute of a
        // given name.
        return;

      case Node.ELEMENT_NODE:
        _appendName(path, node, evaluator);
        break;

      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        path.append("text()");
        break;

      case Node.COMMENT_NODE:
        path.append("comment()");
        break;

      case Node.PROCESSING_INSTRUCTION_NODE:
        // The processing-instruction target goes in quotes. _isSameKind counts only siblings with
        // the same target.
        path.append("processing-instruction('").append(node.getNodeName()).append("')");
        break;

      default:
        throw new IllegalArgumentException("No XPath for node " + node);
    }

    // The position makes the step pick this one node among same-kind siblings, e.g. the second
    // p:item gives p:item[2].
    path.append('[').append(_getPosition(node)).append(']');
  }

  private static void _appendName(StringBuilder path, Node node, XPathEvaluator evaluator)
  {
    String namespace = node.getNamespaceURI();
    String localName = node.getLocalName();

    if ((namespace != null) && (namespace.length() > 0))
    {
      // An existing prefix is reused, so repeated calls do not add new mappings.
      String prefix = evaluator.getXPathNamespaceContext().getPrefix(namespace);

      if (prefix == null)
      {
        // The generated prefix is added to the evaluator, so the path only works when evaluated
        // with that same evaluator.
        prefix = getPrefix(namespace, evaluator);
        evaluator.addNamespacePrefix(prefix, namespace);
      }

      path.append(prefix).append(':');
    }

    // Nodes made with DOM Level 1 methods have no local name, so the full node name is used.
    path.append((localName != null) ? localName : node.getNodeName());
  }

  /**
   * Returns the 1-based position of the node among the siblings its step
   * selects.  Adjacent text and CDATA nodes are one text node in XPath.
   */
  private static int _getPosition(Node node)
  {
    // A text node right after another text node joins that run, so it starts at 0 and gets the
    // run's position. In E, T1, C2, E, T3, both T1 and C2 get 1 and T3 gets 2.
    int position = (_isText(node) && _isText(node.getPreviousSibling())) ? 0 : 1;

    for (Node sibling = node.getPreviousSibling(); sibling != null;
         sibling = sibling.getPreviousSibling())
    {
      // A text sibling counts only if it starts a run, that is, if the node before it is not text.
      if (_isSameKind(node, sibling) &&
          (!_isText(sibling) || !_isText(sibling.getPreviousSibling())))
      {
        position++;
      }
    }

    return position;
  }

  private static boolean _isSameKind(Node node, Node sibling)
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        return (sibling.getNodeType() == Node.ELEMENT_NODE) &&
               _equals(node.getNamespaceURI(), sibling.getNamespaceURI()) &&
               _equals(_getLocalName(node), _getLocalName(sibling));

      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        return _isText(sibling);

      case Node.PROCESSING_INSTRUCTION_NODE:
        return (sibling.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) &&
               node.getNodeName().equals(sibling.getNodeName());

      default:
        return sibling.getNodeType() == node.getNodeType();
    }
  }

  private static boolean _isText(Node node)
  {
    return (node != null) &&
           ((node.getNodeType() == Node.TEXT_NODE) ||
            (node.getNodeType() == Node.CDATA_SECTION_NODE));
  }

  private static String _getLocalName(Node node)
  {
    String localName = node.getLocalName();

    return (localName != null) ? localName : node.getNodeName();
  }

  private static boolean _equals(String a, String b)
  {
    // null and "" both mean no namespace, since a DOM may report either one.
    if ((a != null) && (a.length() == 0))
    {
      a = null;
    }

    if ((b != null) && (b.length() == 0))
    {
      b = null;
    }

    return (a == null) ? (b == null) : a.equals(b);
  }

  private static final String _GENERATED_PREFIX = "ns";
}
