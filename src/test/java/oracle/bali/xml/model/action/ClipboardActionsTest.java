/*
 * Opens a ShelfContext over the shelf text, makes its explorer view active, and sets either a
 * selected node or a cursor position through _select inside a view transaction. Named actions from
 * getAction are then fired through _perform, which first asserts that the action is enabled. The
 * first test chains copy, paste, cut, paste, duplicate and clear, each step working on the
 * document the previous step left. The second clears the selection and checks that four actions
 * are disabled, and that firing them anyway changes neither the text nor the clipboard contents.
 */
package oracle.bali.xml.model.action;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.datatransfer.ShelfContext;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;

import org.junit.Test;

import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Clear, cut, copy, paste and duplicate run through XmlContext.getAction on
 * the selection of the active view, with the context's clipboard manager.
 */
public class ClipboardActionsTest
{
  @Test
  public void testCopyPasteCutDuplicateAndClear() throws Exception
  {
    ShelfContext context = ShelfContext.open(_TEXT);
    XmlView view = _activate(context);

    // Copy leaves the text unchanged and puts contents offering the document-fragment flavor on
    // the context's clipboard.
    _select(view, context.element("book", 0), null);
    _perform(context, "copy");
    assertEquals(_TEXT, context.text());
    assertTrue(context.getClipboardManager().getContents().
                 isDataFlavorSupported(XmlTransferUtils.FLAVOR_DOCUMENTFRAGMENT));

    // Pasting at a cursor after the magazine inserts book A, written across several indented
    // lines.
    _select(view, null, DomPositionFactory.after(context.element("magazine", 0)));
    _perform(context, "paste");
    assertEquals(_TEXT.replace("C</title></magazine>\n",
                               "C</title></magazine>\n  <book lang=\"en\">\n    <title>A</title>\n  </book>\n"),
                 context.text());

    // Element indexes count in document order, so index 1 is still book B; the pasted book is
    // index 2. Cut removes B's line and puts B on the clipboard.
    _select(view, context.element("book", 1), null);
    _perform(context, "cut");
    assertEquals("<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
                 "  <book lang=\"en\"><title>A</title></book>\n" +
                 "  <magazine lang=\"fr\"><title>C</title></magazine>\n" +
                 "  <book lang=\"en\">\n    <title>A</title>\n  </book>\n</shelf>\n",
                 context.text());

    // Pasting before the first book puts B first, so title 0 is now B.
    _select(view, null, DomPositionFactory.before(context.element("book", 0)));
    _perform(context, "paste");
    assertEquals("B", context.element("title", 0).getTextContent());

    _select(view, context.element("magazine", 0), null);
    // Duplicate puts the copy right after the magazine: B, A, C, C, A.
    _perform(context, "duplicate");
    assertEquals("[B, A, C, C, A]", _titles(context));

    // Book index 1 is now the pasted A at the end (B is 0, the original A is 0's sibling title
    // index 1 but book index 1 is the original A), and clearing it leaves [B, C, C, A].
    _select(view, context.element("book", 1), null);
    _perform(context, "clear");
    assertEquals("[B, C, C, A]", _titles(context));
  }

  @Test
  public void testActionsOnAnEmptySelectionAreDisabled() throws Exception
  {
    ShelfContext context = ShelfContext.open(_TEXT);
    XmlView view = _activate(context);

    _select(view, context.element("book", 1), null);
    _perform(context, "copy");
    // Kept so assertSame can show below that no disabled action replaced the clipboard contents.
    Object clipboard = context.getClipboardManager().getContents();

    // The selection is cleared inside a view transaction, as _select changes it.
    view.startTransaction("unselect");
    view.getSelection().clear();
    view.commitTransaction();
    for (String command : new String[] { "copy", "cut", "duplicate", "clear" })
    {
      Action action = context.getAction(command);
      assertFalse(command, action.isEnabled());
      // Fired even though disabled, to show the action then does nothing.
      action.actionPerformed(new ActionEvent(context, ActionEvent.ACTION_PERFORMED, command));
      assertEquals(command, _TEXT, context.text());
    }
    assertSame(clipboard, context.getClipboardManager().getContents());
  }

  /**
   * Makes a view of the context the active one, as a host does for the
   * editor in front.
   */
  private static XmlView _activate(ShelfContext context)
  {
    XmlView view = context.getView(XmlUsage.EXPLORER);
    context.setActiveView(view);
    return view;
  }

  private static void _select(XmlView view, Node node, DomPosition cursor)
    throws XmlCommitException
  {
    view.startTransaction("select");
    // Only one of node and cursor is applied; a non-null node wins and the cursor is ignored.
    if (node != null)
      view.getSelection().set(node);
    else
      view.getSelection().setCursorLocation(cursor);
    view.commitTransaction();
  }

  private static void _perform(ShelfContext context, String command)
  {
    Action action = context.getAction(command);
    assertTrue(command, action.isEnabled());
    action.actionPerformed(new ActionEvent(context, ActionEvent.ACTION_PERFORMED, command));
  }

  private static String _titles(ShelfContext context)
  {
    StringBuilder titles = new StringBuilder("[");
    // The loop ends at the first index where element returns null, so it relies on element giving
    // null past the last match.
    for (int i = 0; context.element("title", i) != null; i++)
    {
      if (i > 0)
        titles.append(", ");
      titles.append(context.element("title", i).getTextContent());
    }
    return titles.append(']').toString();
  }

  /**
   * Two books and one magazine, each holding one title (A, B, C in order).
   */
  private static final String _TEXT =
    "<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
    "  <book lang=\"en\"><title>A</title></book>\n" +
    "  <book lang=\"de\"><title>B</title></book>\n" +
    "  <magazine lang=\"fr\"><title>C</title></magazine>\n</shelf>\n";
}
