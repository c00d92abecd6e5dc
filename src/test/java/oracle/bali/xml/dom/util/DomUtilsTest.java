/*
 * Checks DomUtils helpers on small parsed documents. It covers ancestry tests, the lowest common
 * ancestor with a null side, depths, path round trips, preorder comparison, and ordering and
 * reducing a set of nodes. It also covers reading and setting text, setting attributes, splitting
 * a text node to insert at an offset, and creating and finding elements by a qualified name with a
 * fixed attribute. Finally it clones a range cut to its text offsets and leaves the source
 * untouched.
 */
package oracle.bali.xml.dom.util;

import java.io.StringReader;

import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.grammar.QualifiedName;

import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The DomUtils rules the model's edits rest on: ancestry (strict descendant,
 * the common ancestor with a missing node), paths and depths, text setting
 * that keeps the existing text node, insertion at a text offset, and copies
 * of a range cut to the text in it.
 */
public class DomUtilsTest
{
  @Test
  public void testHierarchyAndPaths() throws Exception
  {
    Document doc = _parse("<r><a><b/></a><c/></r>");
    Element r = doc.getDocumentElement();
    Node a = r.getFirstChild();
    Node b = a.getFirstChild();
    Node c = a.getNextSibling();

    // isDescendant is strict, so a node is not its own descendant; isNodeOrDescendant counts the
    // node itself.
    assertTrue(DomUtils.isDescendant(b, r));
    assertFalse(DomUtils.isDescendant(a, a));
    assertTrue(DomUtils.isNodeOrDescendant(a, a));
    assertSame(r, DomUtils.lowestCommonAncestor(b, c));
    assertSame(a, DomUtils.lowestCommonAncestor(b, a));
    // When one side is null, the other node is returned as its own lowest common ancestor.
    assertSame(c, DomUtils.lowestCommonAncestor(null, c));
    assertSame(b, DomUtils.lowestCommonAncestor(b, null));

    // b is three levels down, matching the node path r, a, b.
    assertEquals(3, DomUtils.getNodeDepth(b));
    assertEquals(Arrays.asList(r, a, b), DomUtils.getNodePath(b, null));
    // A path computed for a node resolves back to that same node.
    assertSame(b, DomUtils.getNodeFromPath(doc, DomUtils.getPathToNode(b)));
    // With one side null, the other node is the earlier one; a comes after r in preorder, so it is
    // the later one.
    assertSame(c, DomUtils.earlierPreorderNode(DocumentTreeTraversal.INSTANCE, null, c));
    assertSame(a, DomUtils.laterPreorderNode(DocumentTreeTraversal.INSTANCE, r, a));

    a.removeChild(b);
    // Once detached, b has no depth and reports -1.
    assertEquals(-1, DomUtils.getNodeDepth(b));
    assertFalse(DomUtils.isInDocumentHierarchy(b));
    assertTrue(DomUtils.isInDocumentHierarchy(((Element)c)));

    List<Node> sorted = Arrays.<Node>asList(c, r, a);
    // With true the shallowest node comes first, so r at depth 1 leads.
    DomUtils.sortByDepth(DocumentTreeTraversal.INSTANCE, sorted, true);
    assertSame(r, sorted.get(0));
    // Rationalizing drops nodes that lie inside another node of the set: a and c are both under r,
    // so only r remains.
    assertEquals(Arrays.<Node>asList(r), DomUtils.rationalizeCollectionOfNodes(
                   DocumentTreeTraversal.INSTANCE, Arrays.<Node>asList(c, r, a)));
  }

  @Test
  public void testTextAndInsertion() throws Exception
  {
    Document doc = _parse("<r><e>one<x/>two</e><f><![CDATA[c]]></f></r>");
    Element e = (Element)doc.getDocumentElement().getFirstChild();
    Element f = (Element)e.getNextSibling();
    Node firstText = e.getFirstChild();

    // The text children are joined while the x element is skipped, giving "one" plus "two".
    assertEquals("onetwo", DomUtils.getTextNodeValue(e));
    // The first text node is reused with its data replaced and the second text node is removed,
    // leaving the text and x: two children.
    DomUtils.setTextNodeValue(e, "new");
    assertSame(firstText, e.getFirstChild());
    assertEquals("new", DomUtils.getTextContent(e));
    assertEquals(2, e.getChildNodes().getLength());

    // true writes a CDATA section and false writes a plain text node.
    DomUtils.setTextContent(f, "d", true);
    assertEquals(Node.CDATA_SECTION_NODE, f.getFirstChild().getNodeType());
    DomUtils.setTextContent(f, "t", false);
    assertEquals(Node.TEXT_NODE, f.getFirstChild().getNodeType());
    DomUtils.removeTextContent(f);
    assertNull(DomUtils.getTextNodeValue(f));

    // Setting k again replaces its value, so the element still has one attribute.
    DomUtils.setAttribute(f, null, "k", "1");
    DomUtils.setAttribute(f, null, "k", "2");
    assertEquals("2", DomUtils.getAttributeNS(f, null, "k"));
    assertEquals(1, DomUtils.getAttributeCount(f));

    Text text = (Text)e.getFirstChild();
    Element ins = doc.createElement("i");
    // Offset 1 in "new" splits the text into "n" and "ew", with the new element between them.
    DomUtils.insertNodeAtPosition(DomPositionFactory.createTextPosition(text, 1), ins);
    assertEquals("n", text.getData());
    assertSame(ins, text.getNextSibling());
    assertEquals("ew", ins.getNextSibling().getNodeValue());

    // The qualified name carries namespace "urn:u", local name "m", and a fixed attribute
    // kind="big" with no namespace, which the created element receives.
    Element made = DomUtils.createElementNode(
      doc, QualifiedName.getQualifiedName("urn:u", "m", null, "kind", "big"));
    assertEquals("big", made.getAttribute("kind"));
    e.appendChild(made);
    e.appendChild(doc.createElementNS("urn:u", "m"));
    // With the fixed attribute, only the element carrying kind="big" matches; by name alone, both
    // m children do.
    assertEquals(Arrays.asList(made), DomUtils.getNamedChildElements(
                   e, QualifiedName.getQualifiedName("urn:u", "m", null, "kind", "big")));
    assertEquals(2, DomUtils.getNamedChildElements(
                   e, QualifiedName.getQualifiedName("urn:u", "m")).size());
  }

  @Test
  public void testCloneRange() throws Exception
  {
    Document doc = _parse("<r>abcdef<p>in</p>ghij</r>");
    Element r = doc.getDocumentElement();
    Text first = (Text)r.getFirstChild();
    Text last = (Text)r.getLastChild();

    // From offset 2 in "abcdef" to offset 3 in "ghij", the clones are "cdef", the whole p with
    // "in", and "ghi", while the source text stays whole.
    List<Node> clones = DomUtils.cloneRangeToList(
      DocumentTreeTraversal.INSTANCE,
      DomRange.create(DomPositionFactory.createTextPosition(first, 2),
                      DomPositionFactory.createTextPosition(last, 3),
                      DocumentTreeTraversal.INSTANCE));
    assertEquals(3, clones.size());
    assertEquals("cdef", clones.get(0).getNodeValue());
    assertEquals("in", clones.get(1).getTextContent());
    assertEquals("ghi", clones.get(2).getNodeValue());
    assertEquals("abcdef", first.getData());

    // Both ends in one text node, offsets 1 to 4, yield a single clone "bcd".
    clones = DomUtils.cloneRangeToList(
      DocumentTreeTraversal.INSTANCE,
      DomRange.create(DomPositionFactory.createTextPosition(first, 1),
                      DomPositionFactory.createTextPosition(first, 4),
                      DocumentTreeTraversal.INSTANCE));
    assertEquals(1, clones.size());
    assertEquals("bcd", clones.get(0).getNodeValue());
  }

  private static Document _parse(String xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }
}
