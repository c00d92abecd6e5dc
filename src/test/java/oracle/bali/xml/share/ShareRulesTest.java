package oracle.bali.xml.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.share.string.StringChange;
import oracle.bali.xml.share.string.StringChangeUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the shared helpers that the model relies on: merging the
 * property changes of a transaction, message quoting, minimal string
 * changes, and compound undo.
 */
public class ShareRulesTest
{
  @Test
  public void testMergePropertyChanges()
  {
    assertNull(PropertyChange.getPropertyChange("p", "a", "a"));
    assertNull(PropertyChange.getPropertyChange("p", null, null));

    Map<String, PropertyChange> first = new HashMap<String, PropertyChange>();
    first.put("kept", new PropertyChange("kept", null, "x"));
    first.put("chained", new PropertyChange("chained", "a", "b"));
    first.put("undone", new PropertyChange("undone", null, Boolean.TRUE));

    Map<String, PropertyChange> later = new HashMap<String, PropertyChange>();
    later.put("chained", new PropertyChange("chained", "b", "c"));
    later.put("undone", new PropertyChange("undone", Boolean.TRUE, null));
    later.put("added", new PropertyChange("added", null, "y"));

    Map<String, PropertyChange> merged = PropertyChange.mergePropertyChangeMaps(first, later, null);

    // the inputs are left alone without a target
    assertEquals(3, first.size());
    assertEquals(3, merged.size());
    assertEquals("x", merged.get("kept").getNewValue());
    assertEquals("a", merged.get("chained").getOldValue());
    assertEquals("c", merged.get("chained").getNewValue());
    assertEquals("y", merged.get("added").getNewValue());
    assertFalse(merged.containsKey("undone"));

    // with a target, the merge goes into it
    assertSame(first, PropertyChange.mergePropertyChangeMaps(first, later, first));
    assertEquals(merged.keySet(), first.keySet());

    // an empty side: the other is returned, the later one as a copy
    assertSame(first, PropertyChange.mergePropertyChangeMaps(first, null, null));
    Map<String, PropertyChange> copy = PropertyChange.mergePropertyChangeMaps(null, later, null);
    assertEquals(later, copy);
    copy.clear();
    assertEquals(3, later.size());
  }

  @Test
  public void testMessageQuoting()
  {
    assertEquals("Can't delete 'a' (2)",
                 FastMessageFormat.formatMessage("Can''t delete ''{0}'' ({1})", "a", "2"));
    assertEquals("{0} is a", FastMessageFormat.formatMessage("'{0}' is {0}", "a"));
    assertEquals("x {1}", FastMessageFormat.formatMessage("x {1}", "a"));
    // other format types go to MessageFormat
    assertEquals("3 > 2", FastMessageFormat.formatMessage("{0,number,integer} > {1}", 3, "2"));
  }

  @Test
  public void testStringChanges()
  {
    _assertChange(StringChangeUtils.computeStringChange("abcd", "abXYd"), 2, "XY", 1);
    _assertChange(StringChangeUtils.computeStringChange("ab", "abab"), 2, "ab", 0);
    _assertChange(StringChangeUtils.computeStringChange("aaa", "aa"), 2, null, 1);
    _assertChange(StringChangeUtils.computeStringChange(null, "x"), 0, "x", 0);
    assertEquals(StringChange.NO_CHANGE,
                 StringChangeUtils.computeStringChange("", null).getChangeType());
  }

  @Test
  public void testCompoundUndoAndListenerSnapshots()
  {
    List<String> log = new ArrayList<String>();
    List<UndoableEdit> edits = new ArrayList<UndoableEdit>();

    assertNull(MultiUndoableEdit.createEdit(edits));
    edits.add(new LoggingEdit("one", log));
    assertSame(edits.get(0), MultiUndoableEdit.createEdit(edits));
    edits.add(new LoggingEdit("two", log));

    UndoableEdit edit = MultiUndoableEdit.createEdit(edits);
    // the caller clears its list after creating the edit
    edits.clear();

    assertEquals("one", edit.getPresentationName());
    edit.undo();
    edit.redo();
    assertEquals("[undo two, undo one, redo one, redo two]", log.toString());

    // the listeners of a SafeListenerManager may change during delivery
    SafeListenerManager listeners = new SafeListenerManager();
    listeners.addListener("a");
    Iterator snapshot = listeners.iterator();
    listeners.addListener("b");
    listeners.removeListener("a");
    assertEquals("a", snapshot.next());
    assertFalse(snapshot.hasNext());
    assertEquals("b", listeners.iterator().next());
    listeners.removeListener("b", false);
    assertTrue(listeners.isEmpty());
  }

  private static void _assertChange(StringChange change, int offset, String inserted, int removed)
  {
    assertEquals(offset, change.getOffset());
    assertEquals(inserted, change.getInsertedChars());
    assertEquals(removed, change.getRemovalCount());
  }

  private static final class LoggingEdit extends AbstractUndoableEdit
  {
    LoggingEdit(String name, List<String> log)
    {
      _name = name;
      _log = log;
    }

    @Override
    public void undo()
    {
      super.undo();
      _log.add("undo " + _name);
    }

    @Override
    public void redo()
    {
      super.redo();
      _log.add("redo " + _name);
    }

    @Override
    public String getPresentationName()
    {
      return _name;
    }

    private final String _name;
    private final List<String> _log;
  }
}
