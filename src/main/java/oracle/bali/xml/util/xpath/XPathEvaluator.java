package oracle.bali.xml.util.xpath;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * Evaluates XPath expressions against DOM nodes, resolving the prefixes of
 * the expressions through its own prefix to namespace mappings.
 */
public interface XPathEvaluator
{
  /**
   * Evaluates the expression with the node as the context node.
   *
   * @param expression the XPath expression
   * @param refNode the context node
   * @param returnType one of the <code>javax.xml.xpath.XPathConstants</code>
   *   types: NODESET, NODE, STRING, NUMBER or BOOLEAN
   * @return the result, of the requested type
   * @throws XPathExpressionException if the expression is wrong or cannot be
   *   evaluated
   */
  public Object evaluateXPath(String expression, Node refNode, QName returnType)
    throws XPathExpressionException;

  /**
   * Returns the namespace context holding the prefix mappings.
   */
  public XPathNamespaceContext getXPathNamespaceContext();

  /**
   * Maps the prefix to the namespace, replacing any mapping of the prefix.
   */
  public void addNamespacePrefix(String prefix, String namespace);

  /**
   * Removes the mapping of the prefix.
   */
  public void removeNamespacePrefix(String prefix);

  /**
   * Returns the prefix to namespace mappings.
   */
  public Map<String, String> getPrefixNamespaceMap();

  /**
   * Replaces all prefix to namespace mappings.
   */
  public void setPrefixNamespaceMap(Map<String, String> prefixNamespaceMap);
}
