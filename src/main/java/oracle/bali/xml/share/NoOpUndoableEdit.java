package oracle.bali.xml.share;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A significant edit that changes nothing when undone or redone.  It gives a
 * transaction that made no other edit an entry, with a name, on the undo
 * stack.
 */
public class NoOpUndoableEdit extends AbstractUndoableEdit
{
  /**
   * @param presentationName the name shown for this edit
   */
  public NoOpUndoableEdit(String presentationName)
  {
    _presentationName = presentationName;
  }

  /**
   * Returns the name given at construction.
   */
  @Override
  public String getPresentationName()
  {
    // A null name is returned as "" so that undo and redo labels built from it never contain null.
    return (_presentationName != null) ? _presentationName : "";
  }

  private final String _presentationName;
}
