package oracle.bali.xml.model.xpath;

import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.xpath.XPathEvaluator;
import oracle.bali.xml.util.xpath.XPathNamespaceContext;
import oracle.bali.xml.util.xpath.XPathUtils;

import org.w3c.dom.Node;

/**
 * Utility class for <code>XmlContext</code> to provide XPath related services:
 * adding namespace prefix mappings,
 * evaluating XPath expressions, and getting canonical 
 * (i.e., non-default-namespace-prefixed) XPath for a node.
 * <p>
 * <code>XPathProvider</code> handles the communication with
 * <code>XmlModel</code> to synchronize 
 * namespace prefixes between XPaths and the subject model (document).
 * </p>
 * <p>
 * NOTE: All the <code>evaluateXPath(xxx)</code> and
 *       <code>getCanonicalXPathForNode(xxx)</code> as well as
 *       <code>loadNSPrefixesInDoc()</code> acquire the read lock of the
 *       subject model (document) as soon as the call starts.
 * </p>
 */
public class XPathProvider implements XPathEvaluator
{
  public static final String X_PATH_1_0 = "1.0";      //NOTRANS
  public static final String X_PATH_2_0 = "2.0";      //NOTRANS
  
  /**
   * Constructor.
   * @param context the context that the XPathProvider works against
   * @param xPathEvaluator the evaluator the XPathProvider uses
   * @see XPathProviderFactory#getXPathProvider(XmlContext context, String version)
   */
  public XPathProvider(XmlContext context, XPathEvaluator xPathEvaluator)
  {
    _context            = context;
    _xPathEvaluator = xPathEvaluator;
  }

  public void loadNSPrefixesInDoc()
  {
    // The read lock is held for the whole scan so the namespace map cannot change while prefixes
    // are registered.
    XmlModel model = _context.getModel();
    model.acquireReadLock();
    try
    {
      Map<String, Set<String>> nsMap = model.getNamespacesInDoc();
      for (Map.Entry<String, Set<String>> e : nsMap.entrySet())
      {
        String ns = e.getKey();
        Set<String> prefixes = e.getValue();
        // A namespace with no prefix in the document still needs one for XPath, so the metadata's
        // preferred prefix is tried first and a generated prefix is the fallback.
        if (prefixes.isEmpty())
        {
          XmlKey key = ImmutableXmlKey.createNamespaceKey(ns);
          String prefix = model.getXmlMetadataResolver().getPreferredPrefix(key);
          // An empty preferred prefix is treated like none, since XPath has no way to address a
          // default-namespace element without a prefix.
          if (prefix == null || "".equals(prefix))      //NOTRANS
          {
            prefix = XPathUtils.getPrefix(ns, getXPathEvaluator());
          }
          getXPathNamespaceContext().addNamespacePrefix(prefix, ns);          
        }
        else
        {
          // There may be more than one prefix for the same namespace
          for (String prefix : prefixes)
          {
            getXPathNamespaceContext().addNamespacePrefix(prefix, ns);          
          }
        }
      }
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  /**
   * Evaluates the specified XPath expression in this provider against
   * the subject model (document).
   * 
   * @param expression the XPath expression to evaluate
   * @param returnType the result type
   * @return the result of the evaluation, of the requested type
   *
   * @throws XPathExpressionException if the specified expression
   * cannot be evaluated against the subject model (document).
   *
   * @see #evaluateXPath(String expression, Node refNode, QName returnType)
   * @see javax.xml.xpath.XPathConstants#NODE
   * @see javax.xml.xpath.XPathConstants#NODESET
   * @see javax.xml.xpath.XPathConstants#STRING
   * @see javax.xml.xpath.XPathConstants#BOOLEAN
   * @see javax.xml.xpath.XPathConstants#NUMBER
   */
  public Object evaluateXPath(String expression, QName returnType)
    throws XPathExpressionException
  {
    XmlModel model = _context.getModel();
    model.acquireReadLock();
    try
    {
      // Evaluation is against the whole document, so absolute and relative paths both start at the
      // document node.
      return _xPathEvaluator.evaluateXPath(expression, model.getDocument(), returnType);
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  /**
   * Evaluates the specified XPath expression in the given
   * node while holding the read lock of the subject model (document).
   * @param expression the XPath expression
   * @param refNode the reference node to resolve relative path
   * @param returnType the result type
   * @return the result of the evaluation, of the requested type
   *
   * @throws XPathExpressionException if the specified expression
   * cannot be evaluated against the given node.
   *
   * @see #evaluateXPath(String expression, QName returnType)
   * @see javax.xml.xpath.XPathConstants#NODE
   * @see javax.xml.xpath.XPathConstants#NODESET
   * @see javax.xml.xpath.XPathConstants#STRING
   * @see javax.xml.xpath.XPathConstants#BOOLEAN
   * @see javax.xml.xpath.XPathConstants#NUMBER
   */
  @Override
  public Object evaluateXPath(String expression, Node refNode, QName returnType)
                              throws XPathExpressionException
  {
    XmlModel model = _context.getModel();
    model.acquireReadLock();
    try
    {
      // The lock is taken on this provider's model even if refNode belongs elsewhere; it only
      // guards this model.
      return _xPathEvaluator.evaluateXPath(expression, refNode, returnType);
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  /**
   * Gets the canonical XPath for a node by replacing all default namespace prefixes.
   * @param node the node of the subject model or model for which XPath
   * is to be generated
   * @return the generated XPath string
   */
  public String getCanonicalXPathForNode(Node node)
  {
    XmlModel model = _context.getModel();
    model.acquireReadLock();
    try
    {
      // The canonical form uses the evaluator's registered prefixes, so loadNSPrefixesInDoc should
      // run first for unprefixed namespaces to get names.
      return XPathUtils.getCanonicalXPathForNode(node, getXPathEvaluator());
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  @Override
  public XPathNamespaceContext getXPathNamespaceContext()
  {
    // All namespace mapping calls delegate to the evaluator, so this provider keeps no prefix
    // state of its own.
    return getXPathEvaluator().getXPathNamespaceContext();
  }

  @Override
  public void addNamespacePrefix(String prefix, String namespace)
  {
    getXPathEvaluator().addNamespacePrefix(prefix, namespace);
  }

  @Override
  public void removeNamespacePrefix(String prefix)
  {
    getXPathEvaluator().removeNamespacePrefix(prefix);
  }

  /**
   * Return the map containing all prefix-namespace maps.
   * @return this XPathProvider's prefix-namespace map.
   */
  @Override
  public Map<String, String> getPrefixNamespaceMap()
  {
    return getXPathEvaluator().getPrefixNamespaceMap();
  }

  @Override
  public void setPrefixNamespaceMap(Map<String, String> prefixNamespaceMap)
  {
    getXPathEvaluator().setPrefixNamespaceMap(prefixNamespaceMap);
  }
 
  /**
   * Provides access to the <code>XPathEvaluator</code> used by the
   * <code>XPathProvider</code>.
   * @return the <code>XPathEvaluator</code> used by <code>XPathProvider</code>.
   */
  public XPathEvaluator getXPathEvaluator()
  {
    return _xPathEvaluator;
  }

  private final XPathEvaluator  _xPathEvaluator;
  /**
   * Protected so subclasses can reach the context and its model lock.
   */
  protected final XmlContext  _context;
}
