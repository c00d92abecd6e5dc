package oracle.bali.xml.dom.changes;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Intended to be subclassed to provide an implementation of a single
 * Swing UndoableEdit which encapsulates a sequence of DOM changes related
 * in some way.
 *
 */
public abstract class DomChangesUndoableEdit extends AbstractUndoableEdit {
  protected DomChangesUndoableEdit(DomChange[] changes) {
    // The array is kept, not copied, so the caller must not change it afterward.
    _changeInfos = changes;
  }


  /**
   * Process the changes in the UndoableEdit, one at a time.  That is, each
   * change is processed individually, and can be processed independent of
   * all the others.
   *
   * Do not call this with an argument of null.
   * @param domChangeHandler implementation of DomChangeHandler that knows how
   * to deal with each change
   */
  public void processChanges(DomChangeHandler domChangeHandler) {
    for (int i = 0; i < getChangeCount(); i++) {
      _process(getChange(i), domChangeHandler);
    }
  }


  /**
   * Reverse order lets a sequence of opposite changes unwind the original sequence.
   */
  public void processChangesInReverse(DomChangeHandler domChangeHandler) {
    for (int i = getChangeCount() - 1; i >= 0; i--) {
      _process(getChange(i), domChangeHandler);
    }
  }


  public void undo() throws CannotUndoException {
    // super.undo runs first so that the state check throws before any sub-edit is undone.
    super.undo();
    if (_subEdits != null) {
      for (int i = 0; i < _subEdits.size(); i++) {
        UndoableEdit currUndoableEdit = (UndoableEdit)_subEdits.get(i);
        currUndoableEdit.undo();
      }
    }
  }


  public void redo() throws CannotRedoException {
    super.redo();
    if (_subEdits != null) {
      for (int i = 0; i < _subEdits.size(); i++) {
        UndoableEdit currUndoableEdit = (UndoableEdit)_subEdits.get(i);
        currUndoableEdit.redo();
      }
    }
  }


  /**
   * Merging needs the exact same class and presentation name, plus agreement from the subclass
   * hook.
   */
  public final boolean addEdit(UndoableEdit anEdit) {
    if (getClass() == anEdit.getClass()) {
      DomChangesUndoableEdit other = (DomChangesUndoableEdit)anEdit;

      String ourName = getPresentationName();
      String otherName = other.getPresentationName();
      boolean namesOK = (ourName == null) ?
        (otherName == null) : ourName.equals(otherName);

      if (namesOK && canAddEdit(other)) {
        // do a quick test on the change counts of each edit:
        final int ourCount = getChangeCount();
        final int otherCount = other.getChangeCount();
        // An edit with no changes is never merged.
        if (ourCount >= 1 && otherCount >= 1) {
          // Only the last change from this edit and the first change from
          // the other are checked for mergeability.

          DomChange ourDomChange = getChange(ourCount - 1);
          DomChange otherDomChange = other.getChange(0);

          boolean canMergeChanges = ourDomChange.canMergeWith(otherDomChange);
          if (canMergeChanges) {
            // Only zero or one sub-edits are supported, and both edits
            // must have the same number of them.
            final int numSubEdits = _length(_subEdits);
            if (numSubEdits <= 1 &&
              _length(other._subEdits) == numSubEdits) {
              if (numSubEdits == 1) {
                UndoableEdit ourSubEdit = (UndoableEdit)_subEdits.get(0);
                UndoableEdit otherSubEdit = (UndoableEdit)other._subEdits.get(0);
                // If the sub-edits refuse to merge, this returns before _changeInfos is touched,
                // so this edit stays unchanged.
                if (!ourSubEdit.addEdit(otherSubEdit)) {
                  // subedits are not merge-able
                  return false;
                }
              }

              // Add the changes from other to our list.
              int newTotal = ourCount + otherCount;
              // For example, with 3 and 2 changes, the new array holds ours at 0-2 and the other's
              // at 3-4.
              DomChange[] newInfos = new DomChange[newTotal];
              System.arraycopy(_changeInfos, 0, newInfos, 0, ourCount);
              System.arraycopy(other._changeInfos, 0,
                               newInfos, ourCount, otherCount);

              // Set the new _changeInfos value.
              _changeInfos = newInfos;

              // As a final step, call a subclass hook to cause the merging of
              // the two edits to be completed.
              addEditImpl(other);

              return true;
            }
          }
        }
      }
    }

    return false;
  }


  /**
   * Sub-edits follow this edit through undo, redo and die in insertion order.
   */
  public void addSubEdit(UndoableEdit anEdit) {
    if (_subEdits == null) {
      _subEdits = new ArrayList(1);
    }
    _subEdits.add(anEdit);
  }


  public void die() {
    super.die();

    if (_subEdits != null) {
      for (int i = 0; i < _subEdits.size(); i++) {
        ((UndoableEdit)_subEdits.get(i)).die();
      }
      _subEdits = null;
    }

    // After die, getChangeCount and processChanges throw NullPointerException.
    _changeInfos = null;
  }


  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append(super.toString());
    buf.append("\nname=");
    buf.append(getPresentationName());

    for (int i = 0; i < getChangeCount(); i++) {
      buf.append("\nchange #");
      buf.append(i);
      buf.append(":");
      buf.append(getChange(i));
    }

    buf.append("\nsubedits: ");
    buf.append(_subEdits);

    return buf.toString();
  }


  protected final int getChangeCount() {
    return _changeInfos.length;
  }


  protected final DomChange getChange(int i) {
    return _changeInfos[i];
  }

  //
  // Override these with any specialized behavior that all instances of this
  // class should have, if necessary.
  //

  protected boolean canAddEdit(DomChangesUndoableEdit anEdit) {
    return true;
  }


  protected void addEditImpl(DomChangesUndoableEdit anEdit) {
  }


  private int _length(Collection c) {
    return (c == null) ? 0 : c.size();
  }


  private void _process(DomChange info, DomChangeHandler domChangeHandler) {
    info.process(domChangeHandler);
  }


  private ArrayList _subEdits = null;

  private DomChange[] _changeInfos;

}
