/*
 * Checks that palette creation, convert and surround leave the shelf document with the expected
 * text and still valid. Each test opens a fresh ShelfContext from _TEXT, so the two tests share no
 * state. The first test looks up creatables under a read lock, releases it, and then runs
 * XmlCreatableAction. The second test wraps each group of edits in a named transaction and then
 * compares the whole buffer text.
 */
package oracle.bali.xml.model.creatable;

import java.awt.event.ActionEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.metadata.GlobalNodeTypeKey;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.datatransfer.ShelfContext;
import oracle.bali.xml.util.XmlCreatableAction;
import oracle.bali.xml.util.XmlModelUtils;

import org.junit.Test;

import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Creation from the palette (XmlCreationContext, XmlKeyCreatable and the
 * XmlCreatableAction a palette item runs), and convert and surround.
 */
public class XmlCreationTest
{
  @Test
  public void testPaletteCreationFillsWhatTheMetadataAsksFor() throws Exception
  {
    ShelfContext context = ShelfContext.open(_TEXT);
    XmlModel model = context.getModel();
    // The creation context sits inside the document element, so the resolver is asked what the
    // palette could add as a child of shelf.
    XmlCreationContext creation =
      XmlCreationContext.create(model, XmlCreationContext.USAGE_PALETTE,
                                DomPositionFactory.inside(context.root()));

    // Only book is asserted non-null below, but the chained action also relies on the resolver
    // having listed box.
    XmlCreatable book = null;
    XmlCreatable box = null;
    // Creatables are read under the read lock, and the lock is released in finally before the
    // actions below edit the model.
    model.acquireReadLock();
    try
    {
      for (Iterator<XmlCreatable> it = model.getXmlMetadataResolver().getXmlCreatables(creation);
           it.hasNext(); )
      {
        XmlCreatable creatable = it.next();
        // Matching uses equals against a new XmlKeyCreatable with the same namespace and local
        // name, so the order the resolver yields items in does not matter.
        if (creatable.equals(new XmlKeyCreatable(ImmutableXmlKey.createElementKey(ShelfContext.NS, "book"))))
          book = creatable;
        else if (creatable.equals(new XmlKeyCreatable(ImmutableXmlKey.createElementKey(ShelfContext.NS, "box"))))
          box = creatable;
      }
      assertNotNull("book on the palette", book);
      assertFalse(book.isHidden(creation));
    }
    finally
    {
      model.releaseReadLock();
    }

    // a single item, then a chain: the book goes inside the box created before it; each new id
    // is md:getUniqueValue("b"), one past the highest in use
    new XmlCreatableAction(creation, book).actionPerformed(new ActionEvent(model, 0, "create"));
    new XmlCreatableAction(creation, Arrays.asList(box, book)).actionPerformed(new ActionEvent(model, 0, "create"));

    // With b1 and b2 already in _TEXT, the single book gets b3 and the chained one gets b4. Both
    // new elements are written on indented lines, while the original books keep their one-line
    // form.
    assertEquals(_TEXT.replace("</shelf>",
                               "  <book id=\"b3\" lang=\"en\">\n    <title>Untitled</title>\n  </book>\n" +
                               "  <box>\n    <book id=\"b4\" lang=\"en\">\n      <title>Untitled</title>\n    </book>\n  </box>\n" +
                               "</shelf>"),
                 context.text());
    // The lang value and the Untitled title are also what the document must hold to pass
    // validation here.
    assertTrue(model.isDocumentValid());

    // the numbers in element values are in use too
    model = ShelfContext.open(_TEXT.replace("first", "n5")).getModel();
    model.acquireReadLock();
    try
    {
      // This takes the last child of the document element's first child, under a read lock, and
      // passes its XmlKey to getUniqueValue.
      Node note = model.getDocument().getDocumentElement().getFirstChild().getLastChild();
      // Worked through: the replaced text makes n5 the highest n value in use, so the next one is
      // n6.
      assertEquals("n6", XmlModelUtils.getUniqueValue(model, model.getNodeXmlKey(note), "n"));
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  @Test
  public void testConvertAndSurround() throws Exception
  {
    ShelfContext context = ShelfContext.open(_TEXT);
    XmlModel model = context.getModel();

    // Both conversions share one transaction, which is committed before surround starts its own.
    model.startTransaction("convert");
    // The note's text child is turned into a CDATA section that keeps its content, which the
    // expected text shows as <![CDATA[first]]>.
    Node cdata = XmlModelUtils.convert(model, context.element("note", 0).getFirstChild(),
                                       GlobalNodeTypeKey.CDATA_SECTION_KEY, new HashSet());
    assertEquals(Node.CDATA_SECTION_NODE, cdata.getNodeType());
    // The second book becomes a magazine that keeps its id, lang and title, as the expected text
    // shows.
    XmlModelUtils.convert(model, context.element("book", 1),
                          ImmutableXmlKey.createElementKey(ShelfContext.NS, "magazine"), new HashSet());
    model.commitTransaction();

    model.startTransaction("surround");
    // surroundSelection wraps whatever the selection holds, so the first book is selected inside
    // the same transaction before the call.
    model.getSelection().set(context.element("book", 0));
    Node box = XmlModelUtils.surroundSelection(model, ImmutableXmlKey.createElementKey(ShelfContext.NS, "box"));
    model.commitTransaction();

    assertEquals("box", box.getLocalName());
    // The wrapped book and the renamed magazine are reindented across several lines, and the book
    // moves one level deeper inside box.
    assertEquals("<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
                 "  <box>\n    <book id=\"b1\" lang=\"en\">\n      <title>A</title>\n" +
                 "      <note><![CDATA[first]]></note>\n    </book>\n  </box>\n" +
                 "  <magazine id=\"b2\" lang=\"de\">\n    <title>B</title>\n  </magazine>\n</shelf>\n",
                 context.text());
    assertTrue(model.isDocumentValid());
  }

  /**
   * There are two books with ids b1 and b2, and only the first has a note, whose text the
   * unique-value check replaces.
   */
  private static final String _TEXT =
    "<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
    "  <book id=\"b1\" lang=\"en\"><title>A</title><note>first</note></book>\n" +
    "  <book id=\"b2\" lang=\"de\"><title>B</title></book>\n</shelf>\n";
}
