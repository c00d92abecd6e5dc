package oracle.bali.xml.util.xpath;

import net.sf.saxon.xpath.XPathFactoryImpl;

/**
 * Evaluates XPath 2.0 expressions, through the XPath implementation of
 * Saxon-HE (which implements XPath 3.1, a superset of 2.0).
 */
public class XdkXPathEvaluator extends JaxpXPathEvaluator
{
  public XdkXPathEvaluator()
  {
    // Passing Saxon's factory directly means this evaluator uses Saxon whatever other XPath
    // providers are on the class path.
    super(new XPathFactoryImpl());
  }
}
