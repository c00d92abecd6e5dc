/*
 * Builds a folder element that is not part of the parsed tree and fills it with a proxy of a
 * parsed element and a standalone element. It checks that sibling and parent links hold through
 * insertion and removal. It also checks that the proxy reports the proxied element's name,
 * namespace, attributes and children, that an immutable proxy refuses edits, and that a mutable
 * proxy keeps its attribute edits away from the proxied element.
 */
package oracle.bali.xml.dom.view.standalone;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The lightweight nodes of the slots folder view: a standalone element
 * keeps its children linked, and a proxying element shows the proxied
 * element's name, attributes and children without changing it.
 */
public class StandaloneNodesTest
{
  @Test
  public void testFolderWithProxies() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
      "<r xmlns:p='urn:p'><p:slot a='1'><kid/></p:slot></r>")));
    Element slot = (Element)doc.getDocumentElement().getFirstChild();

    // The folder gets the root as its parent through setParentNode, and is not appended to the
    // root.
    StandaloneElement folder = new StandaloneElement(doc, "urn:bogus", null, "slots");
    folder.setParentNode(doc.getDocumentElement());
    ProxyingElement proxy = new ProxyingElement(slot, false);
    StandaloneElement fake = new StandaloneElement(doc, "urn:p", "p", "other");
    fake.setAttributeNS(null, "kind", "x");
    folder.appendChild(fake);
    // Inserting the proxy before fake makes it the first child, with links checked in both
    // directions below.
    folder.insertBefore(proxy, fake);

    assertSame(proxy, folder.getFirstChild());
    assertSame(fake, proxy.getNextSibling());
    assertSame(proxy, fake.getPreviousSibling());
    assertNull(fake.getNextSibling());
    assertEquals(2, folder.getChildNodes().getLength());
    assertSame(folder, proxy.getParentNode());

    assertEquals("p:slot", proxy.getNodeName());
    assertEquals("urn:p", proxy.getNamespaceURI());
    assertEquals("1", proxy.getAttribute("a"));
    assertEquals(1, proxy.getAttributes().getLength());
    assertSame(slot.getFirstChild(), proxy.getFirstChild());
    assertSame(slot, proxy.getProxiedNode());
    // A proxy made with false throws NO_MODIFICATION_ALLOWED_ERR, and the slot keeps a="1".
    try
    {
      proxy.setAttribute("a", "2");
      fail("an immutable proxy took an attribute");
    }
    catch (DOMException e)
    {
      assertEquals(DOMException.NO_MODIFICATION_ALLOWED_ERR, e.code);
    }
    assertEquals("1", slot.getAttribute("a"));

    // a mutable proxy counts an attribute set again after its removal once
    ProxyingElement edited = new ProxyingElement(slot, true);
    // After a is removed the proxy shows no attributes. Setting a and b, removing b and setting it
    // again leaves two attributes, and the slot still holds a="1".
    edited.removeAttribute("a");
    assertEquals(0, edited.getAttributes().getLength());
    edited.setAttribute("a", "2");
    edited.setAttribute("b", "3");
    edited.removeAttribute("b");
    edited.setAttribute("b", "4");
    assertEquals(2, edited.getAttributes().getLength());
    assertEquals("2", edited.getAttribute("a"));
    assertEquals("1", slot.getAttribute("a"));
    assertEquals("x", fake.getAttribute("kind"));
    // A standalone element's attribute names that element as its owner.
    assertSame(fake, fake.getAttributeNode("kind").getOwnerElement());

    // Removing the proxy relinks fake as the first child with no previous sibling.
    folder.removeChild(proxy);
    assertSame(fake, folder.getFirstChild());
    assertNull(fake.getPreviousSibling());
    assertEquals(Node.ELEMENT_NODE, folder.getLastChild().getNodeType());
  }
}
