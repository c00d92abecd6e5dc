package oracle.bali.xml.share;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * An UndoableEdit that passes every call to a base edit.  Subclasses supply
 * the base edit and override the calls they want to extend.
 */
public abstract class UndoableEditWrapper implements UndoableEdit
{
  /**
   * Returns the edit that the calls are passed to.
   */
  protected abstract UndoableEdit getBaseEdit();

  /**
   * Every method asks getBaseEdit afresh, so it must never return null, and a different edit
   * returned later receives all later calls.
   */
  public void undo()
    throws CannotUndoException
  {
    getBaseEdit().undo();
  }

  public boolean canUndo()
  {
    return getBaseEdit().canUndo();
  }

  public void redo()
    throws CannotRedoException
  {
    getBaseEdit().redo();
  }

  public boolean canRedo()
  {
    return getBaseEdit().canRedo();
  }

  public void die()
  {
    getBaseEdit().die();
  }

  /**
   * The base edit decides on merging, so an absorbed edit goes into the base edit.
   */
  public boolean addEdit(UndoableEdit anEdit)
  {
    return getBaseEdit().addEdit(anEdit);
  }

  public boolean replaceEdit(UndoableEdit anEdit)
  {
    return getBaseEdit().replaceEdit(anEdit);
  }

  public boolean isSignificant()
  {
    return getBaseEdit().isSignificant();
  }

  public String getPresentationName()
  {
    return getBaseEdit().getPresentationName();
  }

  public String getUndoPresentationName()
  {
    return getBaseEdit().getUndoPresentationName();
  }

  public String getRedoPresentationName()
  {
    return getBaseEdit().getRedoPresentationName();
  }

  @Override
  public String toString()
  {
    return super.toString() + "[" + getBaseEdit() + "]";
  }
}
