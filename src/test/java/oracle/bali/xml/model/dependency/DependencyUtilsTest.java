/*
 * Exercises find usages, rename and reference validation over a small library document. Its
 * schema, library.xsd, declares which attributes are ids and which are id references. Each test
 * opens its own StreamXmlContext from _TEXT and wraps it in _Context, the DependencyContext that
 * declarations and references are queried through. Queries run under the model's read lock. The
 * rename runs in its own transaction with the lock released, and a listener collects undoable
 * edits so the rename can be undone.
 */
package oracle.bali.xml.model.dependency;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;
import oracle.javatools.status.Severity;

import org.junit.Test;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Find usages and rename over the xs:ID and xs:IDREF(S) attributes a schema declares.
 */
public class DependencyUtilsTest
{
  @Test
  public void testFindUsagesAndRenameUpdatesReferences() throws Exception
  {
    StreamXmlContext context = _open();
    XmlModel model = context.getModel();
    DependencyContext dc = new _Context(context);

    model.acquireReadLock();
    // The first book's id attribute yields exactly one declaration, and its display name quotes
    // the value a.
    Collection<Declaration> decls =
      DependencyUtils.getDeclarations(context, _element(model, "book", 0).getAttributeNode("id"));
    assertEquals(1, decls.size());
    Declaration declA = decls.iterator().next();
    assertEquals("Id: 'a'", declA.getMetadata(dc, DependencyConstants.DISPLAY_NAME));

    // a, b and a from the IDREF and IDREFS attributes, and the dangling zz
    List<String> values = new ArrayList<String>();
    // With no node given, getReferences returns every reference in document order: the first
    // loan's book, each token of its books, and then the second loan's book.
    for (Reference ref : DependencyUtils.getReferences(context))
    {
      values.add((String)ref.getMetadata(dc, DependencyConstants.DISPLAY_NAME));
    }
    assertEquals("[Id Reference: 'a', Id Reference: 'b', Id Reference: 'a', Id Reference: 'zz']",
                 values.toString());

    // findUsages fills the callback with the references to a: the first loan's book, and the a
    // token inside its books.
    FindUsagesCallback usages = new FindUsagesCallback();
    declA.findUsages(dc, usages);
    assertEquals(2, usages.getReferences().size());
    // The first usage resolves back to a declaration with the same display name, so references and
    // the declaration agree.
    assertEquals(declA.getMetadata(dc, DependencyConstants.DISPLAY_NAME),
                 usages.getReferences().get(0).findDeclaration(dc).getMetadata(dc, DependencyConstants.DISPLAY_NAME));
    // The read lock is released before the rename, which writes to the model inside a transaction.
    model.releaseReadLock();

    final List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
    // The listener is added after the queries, so edits holds only what the rename produces.
    context.addUndoableEditListener(new UndoableEditListener()
      {
        public void undoableEditHappened(UndoableEditEvent e)
        {
          edits.add(e.getEdit());
        }
      });

    assertTrue(declA.supportsCommand(dc, DependencyConstants.COMMAND_RENAME));
    model.startTransaction("rename");
    // ValueInfo carries the old value a and the new value first.
    CommandResult result =
      declA.performCommand(dc, DependencyConstants.COMMAND_RENAME, new ValueInfo("a", "first"));
    model.commitTransaction();
    assertEquals(Severity.OK, result.getResult());
    // Only quoted values are replaced: id="a" and book="a" become first, and "b a" becomes "b
    // first", while b stays.
    String renamed = _TEXT.replace("\"a\"", "\"first\"").replace("\"b a\"", "\"b first\"");
    assertEquals(renamed, _text(context));
    // The whole transaction reaches the listener as a single edit, and undoing that edit brings
    // the text back to _TEXT.
    assertEquals("one undoable edit for the rename", 1, edits.size());

    // the references now resolve to the renamed id
    model.acquireReadLock();
    // A fresh lookup finds the declaration under its new value, and both references still point to
    // it.
    Declaration renamedDecl = DependencyUtils.getDeclarations(
      context, _element(model, "book", 0).getAttributeNode("id")).iterator().next();
    FindUsagesCallback renamedUsages = new FindUsagesCallback();
    renamedDecl.findUsages(dc, renamedUsages);
    assertEquals(2, renamedUsages.getReferences().size());
    model.releaseReadLock();

    edits.get(0).undo();
    assertEquals(_TEXT, _text(context));
  }

  @Test
  public void testReferenceToUnknownIdIsReported() throws Exception
  {
    StreamXmlContext context = _open();
    DependencyContext dc = new _Context(context);
    context.getModel().acquireReadLock();
    // The second loan refers to zz, which no book declares.
    Node dangling = _element(context.getModel(), "loan", 1).getAttributeNode("book");

    // Passing the attribute node limits the result to the references in that node, which is one
    // for a single IDREF.
    Collection<Reference> refs = DependencyUtils.getReferences(context, dangling);
    assertEquals(1, refs.size());
    Reference ref = refs.iterator().next();
    // An unresolved reference finds no declaration, and validation gives a warning whose first
    // issue names the missing value.
    assertNull(ref.findDeclaration(dc));
    ValidationResult result = ref.validateDeclaration(dc, null);
    assertEquals(Severity.WARNING, result.getResult());
    assertEquals("Reference zz not found", result.getIssueList().getIssueAt(0).getMessage());
    // a later advisory, as a rename adds for a reference it can't update, keeps the warning
    result.addIssue(Severity.ADVISORY, "not updated");
    assertEquals(Severity.WARNING, result.getResult());

    Node known = _element(context.getModel(), "loan", 0).getAttributeNode("book");
    Reference knownRef = DependencyUtils.getReferences(context, known).iterator().next();
    assertNotNull(knownRef.findDeclaration(dc));
    context.getModel().releaseReadLock();
  }

  /**
   * Looks up by namespace and local name in document order; callers must already hold the read
   * lock.
   */
  private static Element _element(XmlModel model, String name, int index)
  {
    NodeList list = model.getDocument().getElementsByTagNameNS(_NS, name);
    return (Element)list.item(index);
  }

  private static String _text(StreamXmlContext context)
  {
    return context.getTextBuffer().getString(0, context.getTextBuffer().getLength());
  }

  private static StreamXmlContext _open() throws IOException
  {
    // The anonymous subclass overrides only the grammar, reading library.xsd relative to this
    // class's package.
    return new StreamXmlContext(new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          return new ByteArrayInputStream(_TEXT.getBytes(StandardCharsets.UTF_8));
        }
      })
      {
        @Override
        protected GrammarProvider createGrammarProvider()
        {
          SchemaGrammarProvider provider = new SchemaGrammarProvider();
          provider.addSchema(DependencyUtilsTest.class.getResource("library.xsd"));
          return provider;
        }
      };
  }

  /**
   * The host side of find usages: one document, no navigation.
   */
  private static class _Context
    extends DependencyContext
  {
    _Context(XmlContext context)
    {
      _context = context;
    }

    /**
     * Every URL maps to the one context, so all lookups stay inside this document.
     */
    public XmlContext getXmlContext(URL uri)
    {
      return _context;
    }

    /**
     * Navigation does nothing here, since the tests never jump to a declaration or reference.
     */
    public void gotoDeclRef(XmlContext context, Node handlerNode)
    {
    }

    public void gotoDeclRef(URL uri)
    {
    }

    public String getDisplayText(XmlContext context, Node node)
    {
      // No display text is given, yet the display names checked above still come back, so they do
      // not depend on this method.
      return null;
    }

    private final XmlContext _context;
  }

  private static final String _NS = "urn:test:library";

  /**
   * The document has two ids, a and b. The first loan uses both the IDREF book and the IDREFS
   * books, and the second loan points at the undeclared zz.
   */
  private static final String _TEXT =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<library xmlns=\"urn:test:library\">\n" +
    "  <book id=\"a\"/>\n  <book id=\"b\"/>\n  <loan book=\"a\" books=\"b a\"/>\n  <loan book=\"zz\"/>\n</library>\n";
}
