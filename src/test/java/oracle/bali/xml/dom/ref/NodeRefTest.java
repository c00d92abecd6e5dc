/*
 * Checks that a node ref found from one node locates the node at the same place in another
 * document of the same shape. It also checks that recorded DOM changes replay onto a copy, and
 * that their opposites, applied in reverse order, restore the original. Finally it checks that a
 * ref can put a removed node or a new attribute back where the ref points. Each test parses its
 * own documents with the namespace-aware _parse, and whole documents are compared as strings
 * produced by _serialize.
 */
package oracle.bali.xml.dom.ref;

import java.io.StringReader;
import java.io.StringWriter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeApplier;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.util.DomUtils;

import org.junit.Test;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Node refs find a node again by its place: in another document of the same
 * shape, after the edits the recorded changes replay, and when undo or
 * rollback puts a node back.
 */
public class NodeRefTest
{
  @Test
  public void testRefsFindTheSamePlace() throws Exception
  {
    Document a = _parse("<r><p/><q y='1'>t</q></r>");
    Document b = _parse("<r><p/><q y='1'>t</q></r>");
    Element qA = (Element)a.getDocumentElement().getLastChild();
    Element qB = (Element)b.getDocumentElement().getLastChild();

    // The ref is taken from q, the second child of the root, yet it resolves to qB in b and
    // equals, with the same hash, a ref built from qB, so equality goes by position and not by
    // node identity.
    NodeRef ref = NodeRefFactory.getNodeRef(qA);
    assertSame(qB, ref.getCorrespondingNode(b));
    assertEquals(ref, NodeRefFactory.getNodeRef(qB));
    assertEquals(ref.hashCode(), NodeRefFactory.getNodeRef(qB).hashCode());
    // A child ref derived from the element's ref must equal the ref built directly from the text
    // node.
    assertEquals(NodeRefFactory.getNodeRef(qB.getFirstChild()),
                 ref.getChildNodeRef(qA.getFirstChild()));
    assertSame(b, NodeRefFactory.getNodeRef(a).getCorrespondingNode(b));

    // The attribute ref must equal one assembled by getAttrRef from the owner element's ref and
    // the attribute node.
    NodeRef attrRef = NodeRefFactory.getNodeRef(qA.getAttributeNode("y"));
    assertSame(qB.getAttributeNode("y"), attrRef.getCorrespondingNode(b));
    assertEquals(attrRef, NodeRefFactory.getAttrRef(NodeRefFactory.getNodeRef(qB),
                                                    qB.getAttributeNode("y")));
    // An element ref and a ref to one of its attributes never compare equal.
    assertNotEquals(ref, attrRef);

    // the place, not the node: after an insertion before it, the ref finds the new node
    a.getDocumentElement().insertBefore(a.createElement("n"), qA);
    // The root's children were p(0), q(1) and are now p(0), n(1), q(2), so the ref, still pointing
    // at index 1, finds n.
    assertEquals("n", ((Element)ref.getCorrespondingNode(a)).getTagName());
    // qB is not its own child, so a child ref built from it points nowhere and resolves to null.
    assertNull(NodeRefFactory.getNodeRef(qB).getChildNodeRef(qB).getCorrespondingNode(b));
    // In the path {0, 1}, 0 picks the root element as the document's first child and 1 picks the
    // root's second child.
    assertEquals("DomUtils.getNodeFromPath(doc, new int[] {0, 1})",
                 ((NonAttrNodeRef)ref).getJavaExpression("doc"));
  }

  @Test
  public void testChangesReplayAndUndo() throws Exception
  {
    String original = "<r><p/><q y='1'>t</q></r>";
    Document doc = _parse(original);
    Document copy = _parse(original);
    Element r = doc.getDocumentElement();
    Element p = (Element)r.getFirstChild();
    Element q = (Element)p.getNextSibling();
    List<DomChange> changes = new ArrayList<DomChange>();

    Element n = doc.createElement("n");
    n.setAttribute("k", "v");
    r.insertBefore(n, q);
    changes.add(new NodeInsertedChange(n));

    // The removal is recorded while p still sits in the tree at index 0, unlike the insertion,
    // which is recorded after insertBefore.
    changes.add(new NodeRemovedChange(p));
    r.removeChild(p);

    Attr y = q.getAttributeNode("y");
    y.setValue("2");
    changes.add(new AttrValueChange(y, "1", "2"));

    q.setAttribute("z", "3");
    changes.add(new AttrAddedChange(q.getAttributeNode("z")));

    q.getFirstChild().setNodeValue("text");
    changes.add(new NodeValueChange(q.getFirstChild(), "t", "text"));

    // A one-element array lets the anonymous applier read a target that the test swaps later; a
    // captured local could not be reassigned.
    final Document[] target = { copy };
    DomChangeApplier applier = new DomChangeApplier()
    {
      protected Document getDocument()
      {
        return target[0];
      }
    };
    // The changes are replayed in recorded order onto the untouched copy, which must then
    // serialize exactly like the edited doc.
    for (DomChange change : changes)
      change.process(applier);
    assertEquals(_serialize(doc), _serialize(copy));

    // The opposite changes are applied to doc itself, last change first. After the edits the root
    // holds n(0), q(1). Re-adding p at 0 first gives p, n, q, and only then does removing n at
    // index 1 hit the right node. In forward order, n's removal would run while p is still absent.
    target[0] = doc;
    for (int i = changes.size() - 1; i >= 0; i--)
      changes.get(i).getOppositeChange().process(applier);
    // The result is compared with a fresh parse of the original, serialized the same way.
    assertEquals(_serialize(_parse(original)), _serialize(doc));
  }

  @Test
  public void testPutNodeBack() throws Exception
  {
    Document doc = _parse("<r><p/><q/><s/></r>");
    Element r = doc.getDocumentElement();
    Node q = r.getChildNodes().item(1);
    // The ref is taken while q is at index 1, before it is detached.
    NodeRef ref = NodeRefFactory.getNodeRef(q);
    r.removeChild(q);

    // Putting q back through the ref restores it at index 1, between p and s.
    ref.putCorrespondingNode(doc, q);
    assertSame(q, r.getChildNodes().item(1));

    Attr attr = doc.createAttribute("w");
    attr.setValue("x");
    // An attribute ref built under q's ref places the new attribute on q.
    NodeRef attrRef = NodeRefFactory.getAttrRef(ref, attr);
    attrRef.putCorrespondingNode(doc, attr);
    assertEquals("x", ((Element)q).getAttribute("w"));
    // The attached attribute is the same Attr object that was put, not a copy.
    assertSame(attr, DomUtils.getAttributeNode((Element)q, null, "w"));
  }

  /**
   * Namespace-aware parsing matches how the code under test reads namespaced nodes.
   */
  private static Document _parse(String xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /**
   * A default Transformer copies the DOM to text so that two documents can be compared as strings.
   */
  private static String _serialize(Document doc) throws Exception
  {
    StringWriter out = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                                                                new StreamResult(out));
    return out.toString();
  }
}
