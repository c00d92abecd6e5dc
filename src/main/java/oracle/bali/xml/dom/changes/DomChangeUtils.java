package oracle.bali.xml.dom.changes;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Utility class with static methods to support the DomChanges package (classes
 * for dealing with DOM changes).
 *
 */
public class DomChangeUtils {
  /**
   * @param domUndoableEdits given individual DomUndoableEdit objects
   * whose changes are to be applied
   * @return true iff the given edits list can be used by this utility to
   * apply the changes detailed in the edits to a Document
   */
  public static boolean canApplyChanges(List domUndoableEdits) {
    // A null list is reported as not applicable, while an empty list passes.
    if (domUndoableEdits == null) {
      return false;
    }

    for (Iterator itor = domUndoableEdits.iterator(); itor.hasNext();) {
      // One element of any other type rejects the whole list, because applyChanges casts every
      // element.
      if (!(itor.next() instanceof DomChangesUndoableEdit)) {
        return false;
      }
    }

    return true;
  }


  /**
   * Applies the given changes to the given Document.
   * @param domUndoableEdits List of DomChangeUndoableEdit objects
   * @param document Document to be changed by the changes as detailed (or, in
   * technical terms, to be <I>affected</I> by the changes)
   */
  public static void applyChanges(final List domUndoableEdits,
                                  final Document document) {
    // A null list, null document or empty list is a no-op.
    if (domUndoableEdits == null || document == null) {
      return;
    }

    if (domUndoableEdits.isEmpty()) {
      return;
    }

    // Okay, we have a document and a list of edits.  Let's run through these
    // and apply the changes
    DomChangeHandler applier = new DomChangeApplier() {
      protected Document getDocument() {
        return document;
      }
    };

    // Edits are applied in list order, and each edit applies its changes forward; no undo
    // semantics are involved.
    for (Iterator itor = domUndoableEdits.iterator(); itor.hasNext();) {
      DomChangesUndoableEdit edit = (DomChangesUndoableEdit)itor.next();
      edit.processChanges(applier);
    }
  }
}
