/*
 * Runs the same XPath checks through the providers the factory returns for versions 1.0 and 2.0.
 * The document is an order with a default namespace and an n prefix. For each version,
 * loadNSPrefixesInDoc runs first so that expressions can use n and the generated ns0. string-join
 * then tells the versions apart: it must succeed under 2.0 and throw XPathExpressionException
 * under 1.0.
 */
package oracle.bali.xml.model.xpath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;

import org.junit.Test;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * XPath 1.0 and 2.0 over a model document, with the document's prefixes.
 */
public class XPathProviderTest
{
  @Test
  public void testEvaluateAndCanonicalPathInBothVersions() throws Exception
  {
    StreamXmlContext context = new StreamXmlContext(new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          return new ByteArrayInputStream(_TEXT.getBytes(StandardCharsets.UTF_8));
        }
      });
    // An unsupported version string gets null from the factory instead of a provider.
    assertNull(XPathProviderFactory.getInstance().getXPathProvider(context, "3.0"));

    for (String version : new String[] { XPathProvider.X_PATH_1_0, XPathProvider.X_PATH_2_0 })
    {
      XPathProvider provider = XPathProviderFactory.getInstance().getXPathProvider(context, version);
      provider.loadNSPrefixesInDoc();
      // the document's own prefix, and a made-up one for its default namespace
      assertEquals("urn:test:note", provider.getPrefixNamespaceMap().get("n"));
      assertEquals("urn:test:order", provider.getPrefixNamespaceMap().get("ns0"));

      // Only the second item holds a note, so exactly one node matches.
      NodeList items = (NodeList)provider.evaluateXPath("//ns0:item[n:note]", XPathConstants.NODESET);
      assertEquals(version, 1, items.getLength());
      assertEquals(version, "urgent",
                   provider.evaluateXPath("string(//n:note/@level)", XPathConstants.STRING));
      // The qty values 2 and 3 sum to 5.0, and the delta of 0.0 demands an exact match.
      assertEquals(version, 5.0,
                   ((Number)provider.evaluateXPath("sum(//ns0:item/@qty)", XPathConstants.NUMBER)).doubleValue(),
                   0.0);

      // string-join is XPath 2.0
      try
      {
        assertEquals("2+3", provider.evaluateXPath("string-join(//ns0:item/@qty, '+')", XPathConstants.STRING));
        // Reaching this line under 1.0 fails the test, so string-join must throw there instead.
        assertEquals(XPathProvider.X_PATH_2_0, version);
      }
      catch (XPathExpressionException e)
      {
        assertEquals(XPathProvider.X_PATH_1_0, version);
      }

      Node note = (Node)provider.evaluateXPath("//n:note/@level", XPathConstants.NODE);
      String path = provider.getCanonicalXPathForNode(note);
      // Every step carries a position, and the path uses the same prefixes that were loaded above.
      assertEquals(version, "/ns0:order[1]/ns0:item[2]/n:note[1]/@level", path);
      // Evaluating the path yields the very same node object, so the canonical path leads back to
      // it.
      assertSame(version, note, provider.evaluateXPath(path, XPathConstants.NODE));
    }
  }

  private static final String _TEXT =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
    "<order xmlns=\"urn:test:order\" xmlns:n=\"urn:test:note\">\n" +
    "  <item qty=\"2\">a</item>\n  <item qty=\"3\">b<n:note level=\"urgent\"/></item>\n</order>\n";
}
