/*
 * Opens a StreamXmlContext over an in-memory UTF-8 string whose grammar is order.xsd, then edits
 * the DOM of its XmlModel inside transactions. Results are checked against the text buffer the
 * context keeps. Nested transactions must produce one undoable edit, and its undo and redo restore
 * both text and DOM. A commit that makes a valid document invalid throws
 * XmlInvalidOnCommitException and is rolled back. A document that is already invalid still accepts
 * commits, which then return false.
 */
package oracle.bali.xml.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;

import org.junit.Test;

import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Transactions of an XmlModel over a text buffer, with undo and
 * validation against an XML Schema.
 */
public class XmlModelTransactionTest
{
  @Test
  public void testUndoAndRedoOfATransaction() throws Exception
  {
    StreamXmlContext context = _open(_VALID);
    // The list is final so the anonymous listener can add to it, and it collects every edit the
    // context reports.
    final List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
    context.addUndoableEditListener(new UndoableEditListener()
      {
        public void undoableEditHappened(UndoableEditEvent e)
        {
          edits.add(e.getEdit());
        }
      });
    XmlModel model = context.getModel();

    model.startTransaction("outer");
    // The inner commit only closes the nested transaction. The append below then runs in the outer
    // transaction, whose commit is the one that yields an edit.
    model.startTransaction("inner");
    Element order = model.getDocument().getDocumentElement();
    order.setAttribute("id", "2");
    model.commitTransaction();
    order.appendChild(model.getDocument().createElementNS(_NS, "item"));
    model.commitTransaction();

    String edited = _text(context);
    // The expected text changes id 1 to 2 and places the new empty item, written as <item/> with
    // two-space indent, on its own line after the last item.
    assertEquals(_VALID.replace("\"1\">", "\"2\">").replace("</item>\n</order>", "</item>\n  <item/>\n</order>"),
                 edited);
    assertEquals("one edit for the outer transaction", 1, edits.size());

    // Undo restores the original text exactly, and the DOM follows, as the id attribute shows.
    edits.get(0).undo();
    assertEquals(_VALID, _text(context));
    assertEquals("1", _root(model).getAttribute("id"));

    edits.get(0).redo();
    assertEquals(edited, _text(context));
    // After redo, the two original items plus the appended one give three.
    assertEquals(3, _root(model).getElementsByTagNameNS(_NS, "item").getLength());
  }

  @Test
  public void testCommitThatInvalidatesIsRefused() throws Exception
  {
    StreamXmlContext context = _open(_VALID);
    XmlModel model = context.getModel();
    assertTrue(model.isDocumentValid());

    model.startTransaction("bad id");
    _root(model).setAttribute("id", "x");
    try
    {
      // The commit throws. The rollback in the catch ends the open transaction and reverts the
      // attribute, which is why the text below matches _VALID again.
      model.commitTransaction();
      fail("a commit adding an error must be refused");
    }
    catch (XmlInvalidOnCommitException e)
    {
      model.rollbackTransaction();
    }
    assertEquals(_VALID, _text(context));

    // an already invalid document may still be edited
    StreamXmlContext invalid = _open(_VALID.replace("\"1\"", "\"x\""));
    XmlModel invalidModel = invalid.getModel();
    assertFalse(invalidModel.isDocumentValid());
    invalidModel.startTransaction("add item");
    _root(invalidModel).appendChild(invalidModel.getDocument().createElementNS(_NS, "item"));
    // commitTransaction returns false here: the commit goes through, but the document stays
    // invalid.
    assertFalse("committed, still invalid", invalidModel.commitTransaction());
    assertEquals(3, _root(invalidModel).getElementsByTagNameNS(_NS, "item").getLength());
  }

  private static Element _root(XmlModel model)
  {
    return model.getDocument().getDocumentElement();
  }

  private static String _text(StreamXmlContext context)
  {
    // Reads the whole buffer, from offset 0 to its length.
    return context.getTextBuffer().getString(0, context.getTextBuffer().getLength());
  }

  /**
   * Opens the text with the test schema as its grammar, as a host does.
   */
  private static StreamXmlContext _open(final String text) throws IOException
  {
    return new StreamXmlContext(new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          // Each call opens a fresh stream over the same string.
          return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
      })
      {
        @Override
        protected GrammarProvider createGrammarProvider()
        {
          SchemaGrammarProvider provider = new SchemaGrammarProvider();
          // An absolute resource path, so the schema is found regardless of this class's package.
          provider.addSchema(XmlModelTransactionTest.class.getResource("/oracle/bali/xml/tools/order.xsd"));
          return provider;
        }
      };
  }

  private static final String _NS = "urn:test:order";

  private static final String _VALID =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<order xmlns=\"urn:test:order\" id=\"1\">\n  <item>a</item>\n  <item>b</item>\n</order>\n";
}
