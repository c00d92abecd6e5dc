package oracle.bali.xml.model.xpath;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.util.xpath.JaxpXPathEvaluator;
import oracle.bali.xml.util.xpath.XPathEvaluator;
import oracle.bali.xml.util.xpath.XdkXPathEvaluator;

/**
 * Factory for providing <code>XPathProvider</code>.
 */
public class XPathProviderFactory 
{
  /**
   * Protected so that a subclass can extend the factory, while callers use getInstance.
   */
  protected XPathProviderFactory()
  {}

  public static XPathProviderFactory getInstance() 
  {
    return _instance;
  }

  /**
   * Factory method for obtaining an <code>XPathProvider</code>.
   * Currently XPath 1.0 and 2.0 are supported.
   * @param context for which the XPathProvider will be used
   * @param version specifies which {@link XPathProvider} to return
   * @return XPathProvider, or <code>null</code>, if a provider for the
   * version (value of <code>version</code>) is not supported.
   */     
  public XPathProvider getXPathProvider(XmlContext context, String version)
  {
    XPathEvaluator evaluator = null;
    // Matching ignores case; any version other than these two yields null, so callers must check
    // the result.
    if (XPathProvider.X_PATH_2_0.equalsIgnoreCase(version))
    {
      // A fresh evaluator per call means each provider has its own prefix map.
      evaluator = new XdkXPathEvaluator();
    }
    else if (XPathProvider.X_PATH_1_0.equalsIgnoreCase(version))
    {
      evaluator = new JaxpXPathEvaluator();
    }
    
    return evaluator != null ? new XPathProvider(context, evaluator) : null;
  }
  
  private static XPathProviderFactory _instance = 
                                      new XPathProviderFactory();
}
