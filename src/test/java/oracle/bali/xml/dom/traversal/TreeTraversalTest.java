/*
 * Exercises TreeTraversal implementations over small parsed documents. It covers the plain
 * document traversal's preorder steps and indexed child access, and a filtering traversal that
 * promotes the children of skipped nodes and drops rejected subtrees. It also covers a traversal
 * that shows nodes as if they were inserted at a position. _names flattens traversal output into
 * space-separated names, and _parse builds namespace-aware documents.
 */
package oracle.bali.xml.dom.traversal;

import java.io.StringReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;

import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Traversals: pre-order steps and child access built on the five
 * navigation steps, filtering with skipped nodes' children promoted and
 * rejected subtrees hidden, nodes shown at a simulated insertion place, and
 * a TreeWalker over a traversal.
 */
public class TreeTraversalTest
{
  @Test
  public void testPreorderAndChildren() throws Exception
  {
    Document doc = _parse("<r><a><a1/><a2/></a><b/></r>");
    TreeTraversal t = DocumentTreeTraversal.INSTANCE;
    Element a = (Element)doc.getDocumentElement().getFirstChild();

    // allNodes yields the subtree in preorder, starting with the node it is given.
    assertEquals("r a a1 a2 b", _names(t.allNodes(doc.getDocumentElement())));
    assertEquals("a a1 a2", _names(t.allNodes(a)));
    // The preorder successor of a2, the last node inside a, leaves the subtree and lands on b.
    assertEquals("b", t.getNextNode(a.getLastChild()).getNodeName());
    assertEquals("a2", t.getPreviousNode(a.getNextSibling()).getNodeName());
    // The preorder predecessor of a first child is its parent.
    assertSame(a, t.getPreviousNode(a.getFirstChild()));
    // b is last in preorder, so there is no next node.
    assertNull(t.getNextNode(a.getNextSibling()));
    assertEquals(2, t.getChildCount(a));
    assertEquals("a2", t.getChild(a, 1).getNodeName());
    // Index 2 is past a's two children; the result is null rather than an exception.
    assertNull(t.getChild(a, 2));
  }

  @Test
  public void testFiltering() throws Exception
  {
    Document doc = _parse("<r><x/><skip><y/><rej><no/></rej><z/></skip><w/></r>");
    Element r = doc.getDocumentElement();
    // skip is hidden but its children stay visible; rej is hidden together with its child no.
    NodeFilter filter = new NodeFilter()
    {
      public short acceptNode(Node n)
      {
        if ("skip".equals(n.getNodeName()))
          return FILTER_SKIP;
        return "rej".equals(n.getNodeName()) ? FILTER_REJECT : FILTER_ACCEPT;
      }
    };
    // SHOW_ELEMENT limits the filtered traversal to elements before the filter is asked.
    TreeTraversal t = new NodeFilterTreeTraversal(DocumentTreeTraversal.INSTANCE,
                                                  NodeFilter.SHOW_ELEMENT, filter);

    List<String> children = new ArrayList<String>();
    for (Node c = t.getFirstChild(r); c != null; c = t.getNextSibling(c))
      children.add(c.getNodeName());
    // skip's place among r's children is taken by its visible children y and z, while rej vanishes
    // with no, giving x, y, z, w.
    assertEquals(Arrays.asList("x", "y", "z", "w"), children);

    children.clear();
    for (Node c = t.getLastChild(r); c != null; c = t.getPreviousSibling(c))
      children.add(c.getNodeName());
    assertEquals(Arrays.asList("w", "z", "y", "x"), children);

    Node y = r.getFirstChild().getNextSibling().getFirstChild();
    // With skip hidden, y's visible parent is r, and y sits at index 1 among the four visible
    // children.
    assertSame(r, t.getParentNode(y));
    assertEquals(4, t.getChildCount(r));
    assertEquals(1, DomUtils.getChildIndex(t, y));

    // The walker applies the same filter. None of the visible children has visible children of its
    // own, so its preorder from r matches the child order.
    TreeWalker walker = DomUtils.createTreeWalker(r, NodeFilter.SHOW_ELEMENT, filter, null);
    List<String> walked = new ArrayList<String>();
    for (Node n = walker.nextNode(); n != null; n = walker.nextNode())
      walked.add(n.getNodeName());
    assertEquals(Arrays.asList("x", "y", "z", "w"), walked);
    // The walker rests on w; parentNode climbs to r, and a second call returns null because r is
    // the walker's root.
    assertSame(r, walker.parentNode());
    assertNull(walker.parentNode());
    assertEquals("w", walker.lastChild().getNodeName());
    assertEquals("z", walker.previousSibling().getNodeName());
  }

  @Test
  public void testSimulatedInsertion() throws Exception
  {
    Document doc = _parse("<r><a/><b/></r>");
    Element r = doc.getDocumentElement();
    Node a = r.getFirstChild();
    Node b = a.getNextSibling();
    Node n1 = doc.createElement("n1");
    Node n2 = doc.createElement("n2");

    // Placed after a, the two new nodes appear between a and b, with r as their parent, though
    // neither is in the DOM.
    TreeTraversal t = new SimulateInsertingFragmentTreeTraversal(DomPositionFactory.after(a),
                                                                 Arrays.asList(n1, n2));
    assertEquals("r a n1 n2 b", _names(t.allNodes(r)));
    assertSame(r, t.getParentNode(n2));
    assertSame(n2, t.getPreviousSibling(b));
    assertSame(a, t.getPreviousSibling(n1));
    // Path {0, 1}: r is the document's child 0, and n1 would be r's child 1.
    assertArrayEquals(new int[] { 0, 1 }, DomUtils.getPathToNode(t, n1));

    // A position inside r appends, so n1 follows b as the last child.
    t = new SimulateInsertingFragmentTreeTraversal(DomPositionFactory.inside(r),
                                                   Arrays.asList(n1));
    assertSame(n1, t.getLastChild(r));
    assertSame(n1, t.getNextSibling(b));
    assertNull(t.getNextSibling(n1));
  }

  /**
   * The separator is added only once something is already in the buffer, so there is no leading
   * space.
   */
  private static String _names(Iterable<Node> nodes)
  {
    StringBuilder buf = new StringBuilder();
    for (Node n : nodes)
      buf.append((buf.length() == 0) ? "" : " ").append(n.getNodeName());
    return buf.toString();
  }

  private static Document _parse(String xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }
}
