package oracle.bali.xml.dom.position;

import java.io.StringReader;

import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.grammar.QualifiedName;

import org.junit.Before;
import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules selections, deletions, copies and comment-out rest on: positions
 * are ordered in document order with equivalent places comparing equal, and a range holds the nodes that start in it (plus the
 * text it starts inside), not the ancestors of its start.
 */
public class DomRangeTest
{
  @Before
  public void setUp() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    // There is no whitespace between tags, so sibling navigation below lands on a, the single text
    // node, b and c with nothing in between.
    _doc = factory.newDocumentBuilder().parse(
      new InputSource(new StringReader("<r><a/>hello<b x='v'><c/></b></r>")));
    _r = _doc.getDocumentElement();
    _a = (Element)_r.getFirstChild();
    _text = (Text)_a.getNextSibling();
    _b = (Element)_text.getNextSibling();
    _c = (Element)_b.getFirstChild();
  }

  @Test
  public void testDocumentOrder()
  {
    TreeTraversal t = DocumentTreeTraversal.INSTANCE;
    // The order is strictly ascending. b's attribute position sorts after the place after the text
    // and before b's first child. inside(_b) sorts after before(_c) because it is the end of b's
    // content.
    DomPosition[] ascending = {
      DomPositionFactory.before(_r),
      DomPositionFactory.before(_a),
      DomPositionFactory.after(_a),
      DomPositionFactory.createTextPosition(_text, 2),
      DomPositionFactory.after(_text),
      DomPositionFactory.createDomPosition(_b, QualifiedName.getQualifiedName("x"), 0),
      DomPositionFactory.before(_c),
      DomPositionFactory.inside(_b),
      DomPositionFactory.after(_b),
      DomPositionFactory.after(_r) };
    // Every adjacent pair is checked in both directions, so compare must be antisymmetric.
    for (int i = 0; i + 1 < ascending.length; i++)
    {
      assertTrue(ascending[i] + " < " + ascending[i + 1],
                 ascending[i].compare(t, ascending[i + 1]) < 0);
      assertTrue(ascending[i + 1].compare(t, ascending[i]) > 0);
    }

    // equivalent places
    assertEquals(0, DomPositionFactory.after(_a).compare(t, DomPositionFactory.before(_text)));
    assertEquals(0, DomPositionFactory.before(_text).compare(
                      t, DomPositionFactory.createTextPosition(_text, 0)));
    assertEquals(0, DomPositionFactory.after(_c).compare(t, DomPositionFactory.inside(_b)));
    // inside an empty element is not the place after it
    assertTrue(DomPositionFactory.inside(_a).compare(t, DomPositionFactory.after(_a)) < 0);

    // a range is ordered, and empty when both ends are at one place
    DomRange reversed = DomRange.create(DomPositionFactory.after(_b), DomPositionFactory.before(_a), t);
    // create orders its two ends, so the start is the earlier position whatever the argument
    // order.
    assertEquals(DomPositionFactory.before(_a), reversed.getStart());
    assertFalse(reversed.isEmptyRange());
    assertTrue(DomRange.create(DomPositionFactory.after(_a), DomPositionFactory.before(_text), t)
                 .isEmptyRange());
  }

  @Test
  public void testNodesInRange()
  {
    TreeTraversal t = DocumentTreeTraversal.INSTANCE;

    // starting inside text: the text is in, the ancestors of the start are not
    DomRange range = DomRange.create(DomPositionFactory.createTextPosition(_text, 2),
                                     DomPositionFactory.after(_b), t);
    // The text is in because the range starts inside it, but it is not entirely in. r and a are
    // out even though the range ends inside r.
    assertEquals(Arrays.<Node>asList(_text, _b, _c), range.getNodesInRange(t));
    assertEquals(Arrays.<Node>asList(_b, _c), range.getNodesEntirelyInRange(t));
    assertFalse(range.isInRange(t, _r));
    assertFalse(range.isInRange(t, _a));
    assertTrue(range.isInRange(t, _c));

    // ending inside a node: it is in, but not entirely
    range = DomRange.create(DomPositionFactory.before(_a), DomPositionFactory.before(_c), t);
    // b starts in the range, so it is in. The range ends before its child c, so b is not entirely
    // in and c is out.
    assertEquals(Arrays.<Node>asList(_a, _text, _b), range.getNodesInRange(t));
    assertEquals(Arrays.<Node>asList(_a, _text), range.getNodesEntirelyInRange(t));

    // within one text node
    range = DomRange.create(DomPositionFactory.createTextPosition(_text, 1),
                            DomPositionFactory.createTextPosition(_text, 3), t);
    assertEquals(Arrays.<Node>asList(_text), range.getNodesInRange(t));
    // A range within one text node touches that node but holds no whole node.
    assertTrue(range.getNodesEntirelyInRange(t).isEmpty());

    // ending at the start of a node leaves it out
    range = DomRange.create(DomPositionFactory.before(_a),
                            DomPositionFactory.createTextPosition(_text, 0), t);
    // Offset 0 of the text is the same place as before it, so the range ends where the text starts
    // and leaves it out.
    assertEquals(Arrays.<Node>asList(_a), range.getNodesInRange(t));

    // an attribute value range
    QualifiedName x = QualifiedName.getQualifiedName("x");
    // The offsets are given in reverse. create still orders them, giving a start at offset 0.
    range = DomRange.create(DomPositionFactory.createDomPosition(_b, x, 1),
                            DomPositionFactory.createDomPosition(_b, x, 0), t);
    assertTrue(range.isInsideAttributeValue());
    assertEquals(0, range.getStart().getTextOffset());
    assertTrue(range.getNodesInRange(t).isEmpty());
  }

  @Test
  public void testCompareAndExtend()
  {
    TreeTraversal t = DocumentTreeTraversal.INSTANCE;
    DomRange range = DomRange.create(DomPositionFactory.after(_a), DomPositionFactory.after(_b), t);

    // The sign is positive when the position lies before the range, zero inside it, and negative
    // after it.
    assertTrue(range.compareTo(t, DomPositionFactory.before(_a), true) > 0);
    assertEquals(0, range.compareTo(t, DomPositionFactory.before(_c), true));
    assertTrue(range.compareTo(t, DomPositionFactory.after(_r), true) < 0);
    // the ends count as in only when inclusive; an equivalent place is the same end
    assertEquals(0, range.compareTo(t, DomPositionFactory.before(_text), true));
    assertTrue(range.compareTo(t, DomPositionFactory.before(_text), false) > 0);
    // inside(_r) is the place after b, which is the range end, so it falls outside when ends are
    // exclusive.
    assertTrue(range.compareTo(t, DomPositionFactory.inside(_r), false) < 0);

    // A position already in the range gives back the same instance, not an equal copy.
    assertSame(range, range.getExtendedRange(t, DomPositionFactory.before(_c)));
    DomRange wider = range.getExtendedRange(t, DomPositionFactory.before(_a));
    assertEquals(DomPositionFactory.before(_a), wider.getStart());
    assertEquals(range.getEnd(), wider.getEnd());
    // Ranges compare equal by their ends, not by identity.
    assertEquals(wider, DomRange.create(DomPositionFactory.after(_b), DomPositionFactory.before(_a), t));

    // a new end before the start gives an ordered range
    DomRange moved = range.getRangeWithNewEnd(t, DomPositionFactory.before(_r));
    assertEquals(DomPositionFactory.before(_r), moved.getStart());
    // The old start becomes the end.
    assertEquals(DomPositionFactory.after(_a), moved.getEnd());
  }

  private Document _doc;
  private Element _r;
  private Element _a;
  private Text _text;
  private Element _b;
  private Element _c;
}
