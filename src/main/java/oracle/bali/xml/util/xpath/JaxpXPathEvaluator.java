package oracle.bali.xml.util.xpath;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * Evaluates XPath 1.0 expressions with the JDK's own XPath implementation.
 */
public class JaxpXPathEvaluator implements XPathEvaluator
{
  public JaxpXPathEvaluator()
  {
    // the JDK's implementation, whatever other providers are on the class path
    this(XPathFactory.newDefaultInstance());
  }

  /**
   * Creates an evaluator that uses the XPath implementation of the factory.
   */
  protected JaxpXPathEvaluator(XPathFactory factory)
  {
    _factory = factory;
  }

  public Object evaluateXPath(String expression, Node refNode, QName returnType)
    throws XPathExpressionException
  {
    XPath xpath;

    // an XPathFactory need not be thread safe
    synchronized (_factory)
    {
      // A new XPath per call keeps each evaluation's XPath object to one thread.
      xpath = _factory.newXPath();
    }

    // All evaluations resolve prefixes through this one shared context. A mapping added to the
    // evaluator applies to every later evaluation.
    xpath.setNamespaceContext(_namespaceContext);

    return xpath.evaluate(expression, refNode, returnType);
  }

  public XPathNamespaceContext getXPathNamespaceContext()
  {
    return _namespaceContext;
  }

  public void addNamespacePrefix(String prefix, String namespace)
  {
    _namespaceContext.addNamespacePrefix(prefix, namespace);
  }

  public void removeNamespacePrefix(String prefix)
  {
    _namespaceContext.removeNamespacePrefix(prefix);
  }

  public Map<String, String> getPrefixNamespaceMap()
  {
    return _namespaceContext.getPrefixNamespaceMap();
  }

  public void setPrefixNamespaceMap(Map<String, String> prefixNamespaceMap)
  {
    _namespaceContext.setPrefixNamespaceMap(prefixNamespaceMap);
  }

  private final XPathFactory _factory;
  /**
   * getXPathNamespaceContext hands out this instance itself, so changes made through it change
   * this evaluator's mappings.
   */
  private final XPathNamespaceContext _namespaceContext = new XPathNamespaceContext();
}
