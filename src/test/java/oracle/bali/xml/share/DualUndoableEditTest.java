package oracle.bali.xml.share;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoableEdit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A pair of edits undoes as one, the later edit first, and redoes in order.
 */
public class DualUndoableEditTest
{
  @Test
  public void testUndoReversesTheOrder() throws Exception
  {
    PlainDocument doc = new PlainDocument();
    final List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
    doc.addUndoableEditListener(new UndoableEditListener()
    {
      public void undoableEditHappened(UndoableEditEvent e)
      {
        edits.add(e.getEdit());
      }
    });
    doc.insertString(0, "ab", null);
    // the second edit is placed in the text of the first
    doc.insertString(2, "c", null);

    DualUndoableEdit pair = new DualUndoableEdit(edits.get(0), edits.get(1));
    try
    {
      pair.redo();
      fail("nothing undone to redo");
    }
    catch (CannotRedoException e)
    {
    }
    pair.undo();
    assertEquals("", doc.getText(0, doc.getLength()));
    pair.redo();
    assertEquals("abc", doc.getText(0, doc.getLength()));
  }
}
