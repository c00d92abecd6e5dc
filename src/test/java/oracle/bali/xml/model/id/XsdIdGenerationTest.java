/*
 * Adds three books in one transaction on a model that has an XsdIdGenerationPlugin, then checks
 * the ids left after commit. The plugin is set before the transaction starts, and ids are only
 * asserted after commitTransaction.
 */
package oracle.bali.xml.model.id;

import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.datatransfer.ShelfContext;
import oracle.bali.xml.model.id.xsd.XsdIdGenerationPlugin;

import org.junit.Test;

import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * New elements with an xs:ID attribute get document-unique ids when the
 * transaction that adds them commits.
 */
public class XsdIdGenerationTest
{
  @Test
  public void testNewElementsGetDocumentUniqueIds() throws Exception
  {
    ShelfContext context = ShelfContext.open(_TEXT);
    XmlModel model = context.getModel();
    model.setIdGenerationPlugin(new XsdIdGenerationPlugin());

    model.startTransaction("add books");
    Element root = model.getDocument().getDocumentElement();
    // This new book has no id; the expected __2 shows that the generated value skips __1, which
    // _TEXT already uses.
    Element added = model.getDocument().createElementNS(ShelfContext.NS, "book");
    added.setAttribute("lang", "it");
    added.appendChild(model.getDocument().createElementNS(ShelfContext.NS, "title"));
    root.appendChild(added);
    // A deep clone of the first book carries b1, which collides, so commit renames the copy to
    // __b1 and the original keeps b1.
    root.appendChild(context.element("book", 0).cloneNode(true));
    root.appendChild(_unique(model));
    model.commitTransaction();

    // "__1" is taken, the copy's "b1" collides, the unique "c1" is kept
    assertEquals("__2", context.element("book", 2).getAttribute("id"));
    assertEquals("__b1", context.element("book", 3).getAttribute("id"));
    assertEquals("c1", context.element("book", 4).getAttribute("id"));
    assertEquals("b1", context.element("book", 0).getAttribute("id"));
    assertTrue(model.isDocumentValid());
  }

  /**
   * Builds a book whose id c1 appears nowhere else, so commit leaves it as it is.
   */
  private static Element _unique(XmlModel model)
  {
    Element book = model.getDocument().createElementNS(ShelfContext.NS, "book");
    book.setAttribute("id", "c1");
    book.setAttribute("lang", "fr");
    book.appendChild(model.getDocument().createElementNS(ShelfContext.NS, "title"));
    return book;
  }

  private static final String _TEXT =
    "<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
    "  <book id=\"b1\" lang=\"en\"><title>A</title></book>\n" +
    "  <book id=\"__1\" lang=\"de\"><title>B</title></book>\n</shelf>\n";
}
