/*
 * Drives OperationProcessor the way a drop does. The test wraps nodes, a key or a fragment in a
 * transferable, gives the processor the target model, an action mask and one drop position, and
 * then applies the first supported operation. _apply also asserts which Operation class comes
 * first, so each step checks both the choice made and the resulting text. The first test chains
 * its steps, so each expected text builds on the edits before it.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;

import java.util.Collections;
import java.util.HashMap;

import javax.swing.Action;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.datatransfer.ShelfContext;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;

import oracle.javatools.datatransfer.AugmentableTransferable;
import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.datatransfer.TransferUtils;

import org.junit.Test;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Drops and pastes through an OperationProcessor: copied nodes moved or
 * copied between two contexts and inside one, and nodes created from an
 * XmlKey and from a text fragment.
 */
public class OperationProcessorTest
{
  @Test
  public void testCopyAndMoveBetweenContextsAndInsideOne() throws Exception
  {
    // These are two separate contexts, each with its own model and text buffer, so a transfer
    // between them changes two buffers.
    ShelfContext source = ShelfContext.open(_SOURCE);
    ShelfContext target = ShelfContext.open(_TARGET);

    // copy: the source keeps its book
    _apply(target.getModel(), _nodes(source, source.element("book", 0)), DnDConstants.ACTION_COPY,
           DomPositionFactory.inside(target.root()), CopyOperation.class);
    assertEquals(_SOURCE, source.text());
    // Inside the root, the copy lands after the magazine, and only the inserted book is
    // reindented.
    assertEquals(_TARGET.replace("</magazine>\n",
                                 "</magazine>\n  <book lang=\"en\">\n    <title>A</title>\n  </book>\n"),
                 target.text());

    // move: the book leaves the source
    _apply(target.getModel(), _nodes(source, source.element("book", 1)), DnDConstants.ACTION_MOVE,
           DomPositionFactory.before(target.element("magazine", 0)), MoveOperation.class);
    // Removing only the moved book's line from _SOURCE shows that the first book stays untouched
    // in the source.
    assertEquals(_SOURCE.replace("  <book lang=\"de\"><title>B</title></book>\n", ""), source.text());
    // Placing before the magazine puts the moved book first, while the earlier copy stays last.
    assertEquals("<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
                 "  <book lang=\"de\">\n    <title>B</title>\n  </book>\n" +
                 "  <magazine lang=\"fr\"><title>C</title></magazine>\n" +
                 "  <book lang=\"en\">\n    <title>A</title>\n  </book>\n</shelf>\n",
                 target.text());

    // move inside one context: the magazine goes to the end
    _apply(target.getModel(), _nodes(target, target.element("magazine", 0)), DnDConstants.ACTION_MOVE,
           DomPositionFactory.inside(target.root()), MoveOperation.class);
    // Within one context, inside the root puts the magazine after the last book and reindents it,
    // and nothing is duplicated.
    assertEquals("<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
                 "  <book lang=\"de\">\n    <title>B</title>\n  </book>\n" +
                 "  <book lang=\"en\">\n    <title>A</title>\n  </book>\n" +
                 "  <magazine lang=\"fr\">\n    <title>C</title>\n  </magazine>\n</shelf>\n",
                 target.text());

    // copy inside one context, from the action a drop menu shows
    XmlModel model = source.getModel();
    // The processor is built as _apply builds it, but its first operation runs through the action
    // a drop menu shows instead of through forceSimpleApply.
    OperationProcessor processor = _processor(model, _nodes(source, source.element("book", 0)),
                                              DnDConstants.ACTION_COPY,
                                              DomPositionFactory.before(source.element("book", 0)));
    // The first supported operation is taken as the copy, and the cast is to the Operation
    // interface.
    Operation copy = (Operation) processor.getSupportedOperations().next();
    // The action gets the data and position pairs that the processor computed for this operation
    // in update.
    Action action = copy.createAsAction(model, processor.getListOfDataAndPositions(copy));
    action.actionPerformed(new ActionEvent(model, ActionEvent.ACTION_PERFORMED, null));
    // The source already lacks book B, which moved away earlier. The copy of A goes before the
    // original A, so a reindented copy sits above the original one-line book.
    assertEquals(_SOURCE.replace("  <book lang=\"de\"><title>B</title></book>\n", "").
                   replace("  <book", "  <book lang=\"en\">\n    <title>A</title>\n  </book>\n  <book"),
                 source.text());
  }

  @Test
  public void testCreateFromXmlKeyAndFromTextFragment() throws Exception
  {
    ShelfContext context = ShelfContext.open(_TARGET);
    XmlModel model = context.getModel();

    // A key transferable creates a new book, and the expected text shows it filled with id b1,
    // lang en and an Untitled title, placed before the magazine.
    _apply(model, XmlTransferUtils.createXmlKeyTransferable(model, ImmutableXmlKey.createElementKey(ShelfContext.NS, "book")),
           DnDConstants.ACTION_COPY, DomPositionFactory.before(context.element("magazine", 0)),
           CreateFromXmlKeyOperation.class);

    DocumentFragment fragment;
    model.acquireReadLock();
    try
    {
      // The fragment is parsed in the context of the root element, under a read lock that is
      // released in finally.
      fragment = model.getDomModel().parseFragment(context.root(),
                   "<box><book lang=\"it\"><title>F</title></book></box>").getDocumentFragment();
    }
    finally
    {
      model.releaseReadLock();
    }
    AugmentableTransferable text = TransferUtils.createTransferable();
    // Only the DocumentFragment flavor is offered, with 0.9f and an empty map, and _apply then
    // expects CreateFromFragmentOperation to come first.
    text.augment(TransferUtils.createDataInfo(XmlTransferUtils.FLAVOR_DOCUMENTFRAGMENT, fragment, 0.9f,
                                              new HashMap()));
    _apply(model, text, DnDConstants.ACTION_COPY, DomPositionFactory.inside(context.root()),
           CreateFromFragmentOperation.class);

    // The fragment's box and book are inserted as parsed, without an id, while the key-created
    // book gained one.
    assertEquals("<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
                 "  <book id=\"b1\" lang=\"en\">\n    <title>Untitled</title>\n  </book>\n" +
                 "  <magazine lang=\"fr\"><title>C</title></magazine>\n" +
                 "  <box>\n    <book lang=\"it\">\n      <title>F</title>\n    </book>\n  </box>\n</shelf>\n",
                 context.text());
    assertTrue(model.isDocumentValid());
  }

  /**
   * The list holds just the one node, and true is passed through as the third argument.
   */
  private static ExtendedTransferable _nodes(ShelfContext context, Node node)
  {
    return XmlTransferUtils.createDomNodesTransferable(context.getModel(),
                                                       Collections.singletonList(node), true);
  }

  /**
   * update is called last, after the transferable and action mask are set, and always with a
   * one-position list.
   */
  private static OperationProcessor _processor(AbstractModel target, ExtendedTransferable transferable,
                                               int action, DomPosition position)
  {
    OperationProcessor processor = new OperationProcessor(target);
    processor.setTransferable(transferable);
    processor.setActionMask(action);
    processor.update(Collections.singletonList(position));
    return processor;
  }

  /**
   * Applies the best operation, which must be of the expected class.
   */
  private static void _apply(AbstractModel target, ExtendedTransferable transferable, int action,
                             DomPosition position, Class expected)
    throws Exception
  {
    OperationProcessor processor = _processor(target, transferable, action, position);
    // Only the first supported operation is checked, by exact class equality, so a subclass would
    // fail.
    assertEquals(expected, processor.getSupportedOperations().next().getClass());
    // The apply must report true; null and the drop name are passed as they stand.
    assertTrue(processor.forceSimpleApply(null, "drop", null));
  }

  /**
   * Unlike the creation tests' text, these books have no id attribute.
   */
  private static final String _SOURCE =
    "<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
    "  <book lang=\"en\"><title>A</title></book>\n" +
    "  <book lang=\"de\"><title>B</title></book>\n</shelf>\n";

  private static final String _TARGET =
    "<?xml version=\"1.0\"?>\n<shelf xmlns=\"urn:test:shelf\">\n" +
    "  <magazine lang=\"fr\"><title>C</title></magazine>\n</shelf>\n";
}
