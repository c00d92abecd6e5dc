package oracle.bali.xml.share;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * This implements an undoable edit that unifies the functionality of two existing undoable edits.
 * The presentation names are taken from the first item in the pair.
 */
public class DualUndoableEdit implements UndoableEdit
{
  public DualUndoableEdit(UndoableEdit undo1, UndoableEdit undo2)
  {
    if(undo1 == null || undo2 == null)
    {
      throw new IllegalArgumentException("null undoable edit");
    }

    _undo1 = undo1;
    _undo2 = undo2;
  }

  /**
   * Undo the effects of the receiver.
   *
   * @exception javax.swing.undo.CannotUndoException if the operation cannot be undone.
   */
  public void undo()
    throws CannotUndoException
  {
    // Nothing is undone unless both parts can be undone, so neither part runs on its own.
    if(!canUndo())
    {
      throw new CannotUndoException();
    }

    // The second edit is undone before the first, the reverse of the order redo applies them in,
    // since the second edit may depend on the first.
    _undo2.undo();
    _undo1.undo();
  }

  /**
   * Whether the receiver can undo its operation.
   *
   * @return True is undo operation is valid false otherwise.
   */
  public boolean canUndo()
  {
    return _undo1.canUndo() && _undo2.canUndo();
  }

  /**
   * Redo the operation.  Second part of the symmetric undo/redo.
   *
   * @exception javax.swing.undo.CannotUndoException if the operation cannot be redone.
   */
  public void redo()
    throws CannotRedoException
  {
    if(!canRedo())
    {
      throw new CannotRedoException();
    }    

    _undo1.redo();
    _undo2.redo();
  }

  /**
   * Whether or not the receiver can be redone.
   *
   * @return true if the redo operation is valid false otherwise.
   */
  public boolean canRedo()
  {
    return _undo1.canRedo() && _undo2.canRedo();
  }

  /**
   * Informs both edits that they will no longer be used.
   */
  public void die()
  {
    _undo1.die();
    _undo2.die();
  }

  /**
   * Attempts to add an edit.
   *
   * @param anEdit an UndoableEdit.
   * @return This implemenation always returns false as addition is not supported.
   */
  public boolean addEdit(UndoableEdit anEdit)
  {
    // The pair is fixed, so nothing can be merged into it.
    return false;
  }


  /**
   * Replaces any edits that this edit has accumulated.
   *
   * @param anEdit an UndoableEdit.
   * @return false always as edit addition is not supported.
   */
  public boolean replaceEdit(UndoableEdit anEdit)
  {
    return false;
  }


  /**
   * Whether this edit is significant enough to show up in the Undo menu item.
   *
   * @return true if either edit is significant.
   */
  public boolean isSignificant()
  {
    // The pair counts as significant if either edit is.
    return _undo1.isSignificant() || _undo2.isSignificant();
  }


  /**
   * Returns the presentation name for this edit.  Conveys what used to happen.
   *
   * @return presentation name or an empty string.
   */
  public String getPresentationName()
  {
    return _undo1.getPresentationName();
  }


  /**
   * Returns the undo presentation name for this edit.  Conveys what is about to happen.
   *
   * @return the presentation name or an empty string.
   */
  public String getUndoPresentationName()
  {
    return _undo1.getUndoPresentationName();
  }


  /**
   * Returns the redo presentation name for this edit.  Conveys what is about to happen.
   *
   * @return the presentation name or an empty string.
   */
  public String getRedoPresentationName()
  {
    return _undo1.getRedoPresentationName();
  }

  public String toString()
  {
    return super.toString() + " undo1: " + _undo1 + " undo2: " + _undo2;
  }

  private UndoableEdit _undo1;
  private UndoableEdit _undo2;
}
