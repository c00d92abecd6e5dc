package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the XMLDOMImplementation stand-in that the DOM model rests on:
 * mutation events, traversal, and the XMLElement / XMLText / XMLComment types of
 * every node made, imported or cloned into its documents.
 */
public class XMLDOMImplementationTest
{
  @Test
  public void testMutationEvents()
  {
    Document doc = new XMLDOMImplementation().createDocument("urn:t", "t:root", null);
    final Element root = doc.getDocumentElement();
    final List<String> events = new ArrayList<String>();
    EventListener listener = new EventListener()
    {
      public void handleEvent(Event event)
      {
        MutationEvent m = (MutationEvent)event;
        String s = m.getType() + " " + ((Node)m.getTarget()).getNodeName();
        if (m.getType().equals("DOMNodeRemoved"))
          s += " attached=" + (((Node)m.getTarget()).getParentNode() != null);
        if (m.getType().equals("DOMAttrModified"))
          s += " " + ((Attr)m.getRelatedNode()).getName() + " " + m.getAttrChange() + " " +
               m.getPrevValue() + ">" + m.getNewValue();
        if (m.getType().equals("DOMCharacterDataModified"))
          s += " " + m.getPrevValue() + ">" + m.getNewValue();
        events.add(s);
      }
    };
    for (String type : new String[] { "DOMNodeInserted", "DOMNodeRemoved",
                                      "DOMAttrModified", "DOMCharacterDataModified" })
      ((EventTarget)doc).addEventListener(type, listener, true);

    Element child = doc.createElementNS("urn:t", "t:child");
    root.appendChild(child);
    child.setAttribute("a", "1");
    child.setAttribute("a", "2");
    child.removeAttribute("a");
    Text text = doc.createTextNode("x");
    child.appendChild(text);
    text.setData("y");
    root.removeChild(child);

    assertEquals("[DOMNodeInserted t:child, " +
                 "DOMAttrModified t:child a 2 null>1, " +
                 "DOMAttrModified t:child a 1 1>2, " +
                 "DOMAttrModified t:child a 3 2>null, " +
                 "DOMNodeInserted #text, " +
                 "DOMCharacterDataModified #text x>y, " +
                 "DOMNodeRemoved t:child attached=true]", events.toString());
  }

  @Test
  public void testNodeTypesAndTraversal()
  {
    XMLDOMImplementation impl = new XMLDOMImplementation();
    DocumentType doctype = impl.createDocumentType("root", null, "root.dtd");
    Document doc = impl.createDocument(null, null, null);
    assertNull(doc.getDocumentElement());
    doc.appendChild(doc.createComment("before the doctype"));
    doc.appendChild(doctype);
    Element root = doc.createElement("root");
    doc.appendChild(root);
    root.appendChild(doc.createTextNode("t"));

    assertTrue(doc.getFirstChild() instanceof XMLComment);
    assertTrue(root instanceof XMLElement);
    assertTrue(root.getFirstChild() instanceof XMLText);
    assertSame(impl, doc.getImplementation());

    Document other = impl.createDocument(null, "other", null);
    Node imported = other.importNode(root, true);
    assertTrue(imported instanceof XMLElement);
    assertTrue(imported.getFirstChild() instanceof XMLText);
    Document clone = (Document)doc.cloneNode(true);
    assertTrue(clone.getDocumentElement() instanceof XMLElement);

    NodeIterator it = ((DocumentTraversal)doc).createNodeIterator(doc, NodeFilter.SHOW_ELEMENT,
                                                                  null, true);
    assertSame(root, it.nextNode());
    assertNull(it.nextNode());
  }
}
