package oracle.bali.xml.share;

import java.util.List;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * An edit made of several edits, undone last-first and redone first-last.
 * Its names are those of its first edit.
 */
public class MultiUndoableEdit extends CompoundEdit
{
  /**
   * Returns one edit for the edits of the list: null for none, the edit
   * itself for one, otherwise a MultiUndoableEdit over a copy of the list,
   * so that the caller may reuse the list.
   *
   * @param edits a list of UndoableEdits, in the order they were made
   */
  public static UndoableEdit createEdit(List edits)
  {
    // The list must not be null.
    int count = edits.size();

    if (count == 0)
    {
      return null;
    }

    if (count == 1)
    {
      // A single edit is returned unwrapped.
      return (UndoableEdit)edits.get(0);
    }

    MultiUndoableEdit edit = new MultiUndoableEdit();

    // Writing to the inherited edits vector directly bypasses the merging that addEdit does.
    for (Object currEdit : edits)
    {
      // CompoundEdit.addEdit would let the last edit absorb the new one;
      // the edits are kept as they are
      edit.edits.add((UndoableEdit)currEdit);
    }

    // end() marks the compound edit finished. Without it, canUndo stays false and later addEdit
    // calls would still be taken.
    edit.end();

    return edit;
  }

  private MultiUndoableEdit()
  {
  }

  /**
   * Returns the presentation name of the first edit.
   */
  @Override
  public String getPresentationName()
  {
    // The only constructor is private and used only by createEdit with two or more edits, so edits
    // is never empty here.
    return edits.firstElement().getPresentationName();
  }

  /**
   * Returns the undo presentation name of the first edit.
   */
  @Override
  public String getUndoPresentationName()
  {
    return edits.firstElement().getUndoPresentationName();
  }

  /**
   * Returns the redo presentation name of the first edit.
   */
  @Override
  public String getRedoPresentationName()
  {
    return edits.firstElement().getRedoPresentationName();
  }
}
