/*
 * Exercises a DOM model layered on a text buffer through the DomModel interface, with the parsing,
 * transaction, reparse, undo and problem-reporting paths each in its own test. Each test fills a
 * buffer from a string with _createBuffer, wraps it with _createModel and reads the document
 * through _getDocument, which holds the model's read lock only for the getDocument call. DOM
 * changes are made between startTransaction and commitTransaction, and their effect is checked by
 * comparing the buffer's whole text, read by _getText, with the expected string. One model is
 * given a scanner that throws after a complete scan, and _createModel's second overload is what
 * makes that possible.
 */
package oracle.bali.xml.dom.buffer;

import java.io.StringReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomModelContext;
import oracle.bali.xml.dom.DomParseProblem;
import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.parser.DocumentHandler;
import oracle.bali.xml.dom.buffer.parser.DocumentScanner;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.XmlDocumentScanner;
import oracle.bali.xml.dom.impl.DomModelFactory;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.xml.parser.v2.XMLDOMImplementation;

import org.junit.Test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A DOM model over a text buffer, built as its callers build it: the text is
 * parsed into a DOM, DOM edits in a transaction become text edits, text edits
 * are reparsed, undo and redo cover both, and well-formedness problems are
 * reported with their offsets.
 */
public class BufferDomModelTest
{
  @Test
  public void testTextIsParsedIntoDom()
  {
    // The text mixes an XML declaration, a doctype, a comment before the root, a default and a
    // prefixed namespace, entity and character references in an attribute, a processing
    // instruction and an empty element, so one parse covers every kind of node these asserts read.
    String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                  "<!DOCTYPE root SYSTEM \"root.dtd\">\n" +
                  "<!-- head -->\n" +
                  "<root xmlns=\"urn:r\" xmlns:p=\"urn:p\" a='x &amp; &#65;'>\n" +
                  "  <p:item n=\"1\">one &lt;two&gt;</p:item>\n" +
                  "  <?pi some data?>\n" +
                  "  <empty/>\n" +
                  "</root>\n";
    DomModel model = _createModel(_createBuffer(text));
    // getDocument and the offset queries below run while the read lock is held, and the finally
    // block releases it even when an assertion fails.
    model.acquireReadLock();
    try
    {
      Document doc = model.getDocument();
      assertEquals("root.dtd", doc.getDoctype().getSystemId());
      // The comment is the doctype's next sibling, so the prolog nodes keep the order they have in
      // the text.
      assertEquals(" head ", doc.getDoctype().getNextSibling().getNodeValue());
      XmlDeclarationInfo declaration = model.getXmlDeclarationInfo();
      assertEquals("UTF-8", declaration.getEncoding());
      assertEquals(1.0f, declaration.getVersion().floatValue(), 0f);

      Element root = doc.getDocumentElement();
      assertEquals("urn:r", root.getNamespaceURI());
      // "&amp;" becomes "&" and "&#65;" becomes "A", so the value read from the DOM is "x & A".
      assertEquals("x & A", root.getAttribute("a"));
      // The whitespace between the children is not content.
      Element item = (Element)root.getFirstChild();
      assertEquals("urn:p", item.getNamespaceURI());
      assertEquals("one <two>", item.getTextContent());
      assertEquals("pi", item.getNextSibling().getNodeName());
      assertEquals("some data", item.getNextSibling().getNodeValue());
      assertEquals("empty", root.getLastChild().getNodeName());

      int[] offsets = new int[2];
      // getTextOffsets fills the two-element array with the node's start and end offsets in the
      // buffer: the start is at "<p:item" and the end is just past "</p:item>", so the range
      // covers both tags.
      model.getTextOffsets(item, offsets);
      assertEquals(text.indexOf("<p:item"), offsets[0]);
      assertEquals(text.indexOf("</p:item>") + "</p:item>".length(), offsets[1]);
      // One character past "<p:item" is inside the start tag, and the node found there is the
      // element itself.
      assertEquals(item, model.getNodeAtOffset(text.indexOf("<p:item") + 1));

      // A caret inside an attribute value is at its place in the value.
      DomPosition inValue = model.getDomPosition(text.indexOf("&amp;"), true);
      // In the raw value "x &amp; &#65;" the reference begins at index 2, after "x ", so the
      // position's text offset is 2, and mapping the position back gives the original buffer
      // offset.
      assertEquals(2, inValue.getTextOffset());
      assertEquals(text.indexOf("&amp;"), model.getTextOffset(inValue));
    }
    finally
    {
      model.releaseReadLock();
    }

    // An element left open is closed by its parent's end tag, and one left
    // open at the end of the text is closed there.
    Document broken = _parse("<root><a>text</root><b x='1'");
    // "</root>" ends both a and root, so the root has a as its only child, holding "text", and the
    // unterminated "<b x='1'" after it is not part of the root.
    assertEquals("text", broken.getDocumentElement().getFirstChild().getTextContent());
    assertEquals(1, broken.getDocumentElement().getChildNodes().getLength());
    // With no end tag anywhere, a and b stay nested: b is the last child of a and still gets its
    // attribute x.
    broken = _parse("<root><a>text<b x='1'");
    Element b = (Element)broken.getDocumentElement().getFirstChild().getLastChild();
    assertEquals("1", b.getAttribute("x"));

    // Without a root element the document has none, but keeps its comments.
    Document noRoot = _parse("just text <!-- note -->");
    // getDocumentElement is null, and the comment, not the leading "just text", is the document's
    // first child.
    assertNull(noRoot.getDocumentElement());
    assertEquals(" note ", noRoot.getFirstChild().getNodeValue());

    // A scanner that fails partway leaves the declaration's locator in place.
    DomModel failed = _createModel(_createBuffer("<?xml version='1.0'?><root> a </root>"),
                                   new DocumentScannerFactory()
                                   {
                                     // The factory hands the model a scanner that runs the normal
                                     // scan to its end and only then throws.
                                     public DocumentScanner createDocumentScanner()
                                     {
                                       return new XmlDocumentScanner()
                                       {
                                         public void scanDocument(ReadTextBuffer buffer, DocumentHandler handler,
                                                                  LocatorManager manager,
                                                                  NamespaceDeclarations decls)
                                         {
                                           // The full scan runs before the exception, so the
                                           // handler has already been given the declaration and
                                           // the root.
                                           super.scanDocument(buffer, handler, manager, decls);
                                           throw new IllegalStateException("scan failed");
                                         }
                                       };
                                     }
                                   });
    // The model still returns a document and the XML declaration info after the scanner threw.
    assertNotNull(_getDocument(failed));
    assertNotNull(failed.getXmlDeclarationInfo());
  }

  @Test
  public void testTransactionChangesOnlyTheEditedText()
  {
    // The irregular spacing in "<keep   a = 'x'/>", the single quotes and the comment are there to
    // show that a commit leaves untouched text exactly as it was.
    TextBuffer buffer =
      _createBuffer("<root>\n  <keep   a = 'x'/>\n  <!-- note -->\n  <old/>\n  <last>v</last>\n</root>\n");
    DomModel model = _createModel(buffer);
    Document doc = _getDocument(model);

    // Every DOM change from here to commitTransaction is written to the buffer at the commit, and
    // the expected text below is compared after it.
    model.startTransaction("edit");
    Element root = doc.getDocumentElement();
    root.setAttribute("id", "r1");
    Element added = doc.createElement("new");
    added.setAttribute("k", "v");
    // An attribute that is not in the text yet counts as specified.
    assertFalse(model.isUnspecifiedAttribute(added.getAttributeNode("k")));
    // The new element goes before "last" and appears on its own line with the same two-space
    // indentation as its siblings.
    root.insertBefore(added, doc.getElementsByTagName("last").item(0));
    // Removing "old" also removes its line, leaving the comment and the other children as they
    // were.
    root.removeChild(doc.getElementsByTagName("old").item(0));
    model.commitTransaction();

    // Only the added id attribute, the new element and the removed line differ from the starting
    // text; new attributes are written in double quotes.
    assertEquals("<root id=\"r1\">\n  <keep   a = 'x'/>\n  <!-- note -->\n  <new k=\"v\"/>\n" +
                 "  <last>v</last>\n</root>\n", _getText(buffer));

    // Values are written with the references they need; the quotes of an
    // attribute are kept.
    model.startTransaction("values");
    ((Element)doc.getElementsByTagName("keep").item(0)).setAttribute("a", "it's <&>");
    // The value "a<b" is written as "a&lt;b", because "<" cannot stand raw in element content.
    doc.getElementsByTagName("last").item(0).getFirstChild().setNodeValue("a<b");
    model.commitTransaction();

    // In the single-quoted attribute the apostrophe becomes "&apos;", "<" becomes "&lt;" and "&"
    // becomes "&amp;", while ">" is left as it is.
    assertEquals("<root id=\"r1\">\n  <keep   a = 'it&apos;s &lt;&amp;>'/>\n  <!-- note -->\n" +
                 "  <new k=\"v\"/>\n  <last>a&lt;b</last>\n</root>\n", _getText(buffer));
  }

  @Test
  public void testTextEditIsReparsed()
  {
    TextBuffer buffer = _createBuffer("<root><a/></root>");
    DomModel model = _createModel(buffer);
    _getDocument(model);

    // The insert goes straight to the buffer under its own write lock, not through a transaction,
    // so the model sees it only as a change of text.
    buffer.writeLock(true);
    try
    {
      // The offset is the length of "<root><a/>", so the new element lands right after a and
      // before "</root>".
      buffer.insert("<root><a/>".length(), "<b c=\"d\">e</b>".toCharArray());
    }
    finally
    {
      buffer.writeUnlock();
    }

    // Until the document is read again the model reports it is out of date; _getDocument reparses,
    // and needsReparse is false afterwards.
    assertTrue(model.needsReparse());
    Element b = (Element)_getDocument(model).getDocumentElement().getLastChild();
    assertEquals("d", b.getAttribute("c"));
    assertEquals("e", b.getTextContent());
    assertFalse(model.needsReparse());
  }

  @Test
  public void testUndoAndRedoRestoreTextAndDom()
  {
    String original = "<root>\n  <a x=\"1\">t</a>\n</root>";
    TextBuffer buffer = _createBuffer(original);
    DomModel model = _createModel(buffer);
    // The listener keeps each undoable edit the model posts, so tests can undo and redo them by
    // index.
    final List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
    model.addUndoableEditListener(new UndoableEditListener()
      {
        public void undoableEditHappened(UndoableEditEvent e)
        {
          edits.add(e.getEdit());
        }
      });
    Document doc = _getDocument(model);

    model.startTransaction("edit");
    Element a = (Element)doc.getDocumentElement().getFirstChild();
    a.removeAttribute("x");
    a.removeChild(a.getFirstChild());
    doc.getDocumentElement().appendChild(doc.createElement("b"));
    model.commitTransaction();
    String edited = _getText(buffer);
    assertEquals("<root>\n  <a/>\n  <b/>\n</root>", edited);
    // One committed transaction posts a single edit, although it made three DOM changes.
    assertEquals(1, edits.size());

    // Twice, so the locators restored by the first round are used again.
    for (int i = 0; i < 2; i++)
    {
      // Undo restores the original text exactly, and the reread root again has one child with
      // x="1" and the text "t".
      edits.get(0).undo();
      assertEquals(original, _getText(buffer));
      Element root = _getDocument(model).getDocumentElement();
      assertEquals(1, root.getChildNodes().getLength());
      assertEquals("1", ((Element)root.getFirstChild()).getAttribute("x"));
      assertEquals("t", root.getFirstChild().getTextContent());

      // Redo gives back the edited text, and the reread root has a and b again, with a lacking x.
      edits.get(0).redo();
      assertEquals(edited, _getText(buffer));
      root = _getDocument(model).getDocumentElement();
      assertEquals(2, root.getChildNodes().getLength());
      assertFalse(((Element)root.getFirstChild()).hasAttribute("x"));
    }

    // The model still edits the right text after undo and redo.
    model.startTransaction("more");
    // The document is taken from the model afresh after the two rounds, and the new attribute
    // lands on a in the right place in the text.
    doc = _getDocument(model);
    ((Element)doc.getDocumentElement().getFirstChild()).setAttribute("y", "2");
    model.commitTransaction();
    assertEquals("<root>\n  <a y=\"2\"/>\n  <b/>\n</root>", _getText(buffer));
  }

  @Test
  public void testWellFormednessProblemsHaveOffsets()
  {
    // The duplicate attribute x on a makes the text not well-formed, though every tag is closed.
    String text = "<root>\n  <a x='1' x='2'/>\n</root>";
    DomModel model = _createModel(_createBuffer(text));
    model.acquireReadLock();
    try
    {
      // The document is still built from the broken text.
      assertEquals("a", model.getDocument().getDocumentElement().getFirstChild().getNodeName());

      // Exactly one problem is reported; it is fatal, and its message names the attribute in
      // double quotes.
      List problems = model.getCurrentDomParseProblems();
      assertEquals(1, problems.size());
      DomParseProblem problem = (DomParseProblem)problems.get(0);
      assertEquals(DomParseProblem.SEVERITY_FATAL_ERROR, problem.getSeverity());
      assertTrue(problem.getMessage(), problem.getMessage().indexOf("\"x\"") != -1);
      // Reported at the end of the tag, on the second line.
      assertEquals(text.indexOf("/>") + 2, problem.getProblemTextStartOffset());
    }
    finally
    {
      model.releaseReadLock();
    }

    // A well-formed text yields an empty problem list once its document has been read.
    model = _createModel(_createBuffer("<root><a/></root>"));
    model.acquireReadLock();
    try
    {
      model.getDocument();
      assertTrue(model.getCurrentDomParseProblems().isEmpty());
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  @Test
  public void testInsertedMarkupIsReformatted()
  {
    String original = "<root>\n  <item name=\"first\"/>\n</root>";
    TextBuffer buffer = _createBuffer(original);
    DomModel model = _createModel(buffer);
    // The two transactions below post two edits, at index 0 for the formatting change and at index
    // 1 for the text change.
    final List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
    model.addUndoableEditListener(new UndoableEditListener()
      {
        public void undoableEditHappened(UndoableEditEvent e)
        {
          edits.add(e.getEdit());
        }
      });
    Document doc = _getDocument(model);
    String longText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do " +
                      "eiusmod tempor incididunt ut labore et dolore magna aliqua.";

    model.startTransaction("edit");
    Element item = (Element)doc.getDocumentElement().getFirstChild();
    // The two new attributes make the start tag longer than the formatter's margin.
    item.setAttribute("description", "a rather long description value that goes on");
    item.setAttribute("another", "another value that will pass the margin");
    Element para = doc.createElement("para");
    para.appendChild(doc.createTextNode(longText));
    doc.getDocumentElement().appendChild(para);
    model.commitTransaction();

    // Attributes past the margin go under the first one; text is wrapped and
    // indented inside its element.
    String edited = _getText(buffer);
    // The second attribute starts in column 8, under "name", the first attribute, and the
    // paragraph text is indented four spaces, two deeper than para, with the break after
    // "eiusmod".
    assertEquals("<root>\n" +
                 "  <item name=\"first\" description=\"a rather long description value that goes on\"\n" +
                 "        another=\"another value that will pass the margin\"/>\n" +
                 "  <para>\n" +
                 "    Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod\n" +
                 "    tempor incididunt ut labore et dolore magna aliqua.\n" +
                 "  </para>\n" +
                 "</root>", edited);

    // The locators follow the reformatting: the text can be edited again.
    model.startTransaction("text");
    ((Text)para.getFirstChild()).replaceData(longText.indexOf("tempor"), "tempor".length(), "TEMPOR");
    // The offset of "tempor" is counted in the DOM value, where there is no line break, yet the
    // word begins the second wrapped line in the buffer, and the replacement still lands on it.
    model.commitTransaction();
    assertEquals(edited.replace("tempor", "TEMPOR"), _getText(buffer));

    // The line breaks are insignificant: a reparse gives the same value.
    model.forceReparse();
    // After forceReparse the paragraph's text equals the unwrapped value, so the newline and
    // indentation added by the formatter are not part of it.
    Node reparsed = _getDocument(model).getDocumentElement().getLastChild();
    assertEquals(longText.replace("tempor", "TEMPOR"), reparsed.getTextContent());

    // The edits are undone newest first, which returns to the original text; redoing the first
    // edit alone gives back the reformatted text without the later replacement.
    edits.get(1).undo();
    edits.get(0).undo();
    assertEquals(original, _getText(buffer));
    edits.get(0).redo();
    assertEquals(edited, _getText(buffer));
  }

  //--------------------------------------------------------------------------

  private static TextBuffer _createBuffer(String text)
  {
    // Any failure while reading becomes an IllegalStateException, so the tests need no throws
    // clause.
    TextBuffer buffer = TextBufferFactory.createTextBuffer();
    try
    {
      buffer.read(new StringReader(text));
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    return buffer;
  }

  private static DomModel _createModel(TextBuffer buffer)
  {
    // The default scanner factory is used here; the second overload lets a test substitute its own
    // scanner.
    return _createModel(buffer, new DefaultDocumentScannerFactory());
  }

  private static DomModel _createModel(TextBuffer buffer, DocumentScannerFactory scannerFactory)
  {
    return DomModelFactory.createDomModel(new TestContext(),
                                          new BufferDomModelPluginFactory(buffer,
                                                                          new XMLDOMImplementation(),
                                                                          new DefaultParserConfiguration(),
                                                                          scannerFactory));
  }

  private static Document _getDocument(DomModel model)
  {
    // The document is returned after the lock is released, so callers read it outside the lock.
    model.acquireReadLock();
    try
    {
      return model.getDocument();
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  private static Document _parse(String text)
  {
    return _getDocument(_createModel(_createBuffer(text)));
  }

  private static String _getText(TextBuffer buffer)
  {
    // The whole buffer, from offset 0 to its length, is read as one string.
    return buffer.getString(0, buffer.getLength());
  }

  /**
   * A context with no services, as a DomModel needs at least.
   */
  private static class TestContext extends DomModelContext
  {
    public String getTranslatedString(String english)
    {
      // Strings are returned untranslated.
      return english;
    }

    public Locale getLocale()
    {
      // Messages use the English locale, so their text can be matched in asserts.
      return Locale.ENGLISH;
    }

    public Node remapNode(Document oldDocument, Node node)
    {
      // No node is remapped: every call returns null.
      return null;
    }
  }
}
