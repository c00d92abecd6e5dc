/*
 * Checks the JAXP and XDK XPath evaluators on one small namespaced document from _parse, with
 * prefixes bound in the evaluator rather than in the document. The first test compares node-set,
 * string and boolean results from both evaluators, shows that string-join works only in the XDK
 * one, and shows that removing a prefix leaves it unbound. The second builds canonical paths with
 * XPathUtils, which generates ns0, ns1 and so on for namespaces the evaluator has no prefix for,
 * reuses prefixes it has, and evaluates each path back to the identical node.
 */
package oracle.bali.xml.util.xpath;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * XPath 1.0 and 2.0 over a DOM with the evaluators' own prefixes, and
 * canonical paths that select their node again.
 */
public class XPathEvaluatorTest
{
  @Test
  public void testEvaluateWithOwnPrefixes() throws Exception
  {
    Document doc = _parse();

    for (XPathEvaluator evaluator : new XPathEvaluator[] { new JaxpXPathEvaluator(),
                                                           new XdkXPathEvaluator() })
    {
      // The items are in the default namespace urn:a, which an unprefixed XPath 1.0 name cannot
      // match, so a prefix is bound in the evaluator instead.
      evaluator.addNamespacePrefix("p", "urn:a");

      // Three items; x:other, in urn:other, is not counted.
      NodeList items = (NodeList)evaluator.evaluateXPath("//p:item", doc, XPathConstants.NODESET);
      assertEquals(3, items.getLength());
      // Relative to the root element, so p:item[2] is the second item child; x:other between the
      // first and second items does not shift the index.
      assertEquals("2", evaluator.evaluateXPath("string(p:item[2]/@n)", doc.getDocumentElement(),
                                                XPathConstants.STRING));
      assertEquals(Boolean.TRUE, evaluator.evaluateXPath("count(//p:item) = 3", doc,
                                                         XPathConstants.BOOLEAN));
    }

    // 2.0 only
    XPathEvaluator xpath2 = new XdkXPathEvaluator();
    xpath2.addNamespacePrefix("p", "urn:a");
    // string-join is an XPath 2.0 function; the XDK evaluator gives "1,2,3".
    assertEquals("1,2,3", xpath2.evaluateXPath("string-join(//p:item/@n, ',')", doc,
                                               XPathConstants.STRING));

    XPathEvaluator xpath1 = new JaxpXPathEvaluator();
    xpath1.addNamespacePrefix("p", "urn:a");
    try
    {
      // The same expression must fail in the JAXP evaluator.
      xpath1.evaluateXPath("string-join(//p:item/@n, ',')", doc, XPathConstants.STRING);
      fail();
    }
    catch (XPathExpressionException e)
    {
      // expected
    }

    // an unbound prefix is an error
    xpath1.removeNamespacePrefix("p");
    try
    {
      // p is no longer bound, so the expression must fail.
      xpath1.evaluateXPath("//p:item", doc, XPathConstants.NODESET);
      fail();
    }
    catch (XPathExpressionException e)
    {
      // expected
    }
  }

  @Test
  public void testCanonicalPathSelectsTheNode() throws Exception
  {
    Document doc = _parse();
    Element root = doc.getDocumentElement();
    // Index 1 is the second item, n='2'.
    Element secondItem = (Element)root.getElementsByTagNameNS("urn:a", "item").item(1);
    // Text "t" of the third item; its next sibling is the CDATA section "u".
    Node text = root.getElementsByTagNameNS("urn:a", "item").item(2).getFirstChild();

    XPathEvaluator evaluator = new JaxpXPathEvaluator();
    // urn:other already has the prefix x, so paths must use x and not generate a new prefix for
    // it.
    evaluator.addNamespacePrefix("x", "urn:other");

    // urn:a had no prefix, so ns0 is generated and stored in the evaluator's map, as the next
    // check shows; [2] counts only ns0:item siblings.
    assertEquals("/ns0:root[1]/ns0:item[2]",
                 XPathUtils.getCanonicalXPathForNode(secondItem, evaluator));
    assertEquals("urn:a", evaluator.getPrefixNamespaceMap().get("ns0"));
    // The attribute step carries no position index.
    assertEquals("/ns0:root[1]/ns0:item[2]/@n",
                 XPathUtils.getCanonicalXPathForNode(secondItem.getAttributeNode("n"), evaluator));
    assertEquals("/ns0:root[1]/ns0:item[3]/text()[1]",
                 XPathUtils.getCanonicalXPathForNode(text, evaluator));
    // adjacent text and CDATA are one XPath text node
    assertEquals("/ns0:root[1]/ns0:item[3]/text()[1]",
                 XPathUtils.getCanonicalXPathForNode(text.getNextSibling(), evaluator));
    // The comment is reached through the existing x prefix.
    assertEquals("/ns0:root[1]/x:other[1]/comment()[1]",
                 XPathUtils.getCanonicalXPathForNode(
                   root.getElementsByTagNameNS("urn:other", "other").item(0).getFirstChild(),
                   evaluator));

    for (Node node : new Node[] { secondItem, secondItem.getAttributeNode("n"), text })
    {
      // assertSame proves the path selects the DOM node itself, not a copy.
      assertSame(node, evaluator.evaluateXPath(
                         XPathUtils.getCanonicalXPathForNode(node, evaluator), doc,
                         XPathConstants.NODE));
    }

    // ns0 is taken, so the next unbound namespace gets ns1.
    assertEquals("ns1", XPathUtils.getPrefix("urn:new", evaluator));
    assertEquals("x", XPathUtils.getPrefix("urn:other", evaluator));
  }

  private static Document _parse() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);

    // Root children in order: item 1, x:other holding a comment, item 2, and item 3 holding text
    // then CDATA.
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(
      "<root xmlns='urn:a'><item n='1'/><x:other xmlns:x='urn:other'><!--c--></x:other>" +
      "<item n='2'/><item n='3'>t<![CDATA[u]]></item></root>")));
  }
}
