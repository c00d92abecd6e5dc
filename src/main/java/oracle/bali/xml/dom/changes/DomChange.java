package oracle.bali.xml.dom.changes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.ref.NodeRef;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.share.ReverseListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Details of a single Node or attribute change in a Document.  Affected Nodes
 * are tracked by NodeRef and kept as clones in a scratch Document, so that a
 * change can be applied to any Document with the same structure.
 *
 * <p>Being the abstract supertype of all the particular types of changes a
 * Document can endure, this class provides the facilities for associating
 * other changes with the present one; see {@link #deliverRelatedChanges}.</p>
 */
public abstract class DomChange {

  /**
   * Constant indicating that related changes should be delivered
   * <B>before</B> the top-level change is undone.  Related changes are
   * delivered in reverse order.
   */
  public static final int PRE_UNDO_INDEX = 0;

  /**
   * Constant indicating that related changes should be delivered
   * <B>after</B> the top-level change is undone.  Related changes are
   * delivered in reverse order.
   */
  public static final int POST_UNDO_INDEX = 1;

  /**
   * Constant indicating that related changes should be delivered
   * <B>before</B> the top-level change is redone.  Related changes are
   * delivered in forward order.
   */
  public static final int PRE_REDO_INDEX = 2;

  /**
   * Constant indicating that related changes should be delivered
   * <B>after</B> the top-level change is redone.  Related changes are
   * delivered in forward order.
   */
  public static final int POST_REDO_INDEX = 3;

  /**
   * Private utility method to return the appropriate Iterator for the given
   * List, in the order indicated.
   * @param l list to iterate
   * @param forwardOrder true if the list should be iterated in forward order,
   * false for reverse order
   * @return appropriate Iterator for the given List, in the order needed
   */
  private static Iterator _getIterator(List l, boolean forwardOrder) {
    if (forwardOrder) {
      return l.iterator();
    }
    return new ReverseListIterator(l);
  }


  /**
   * Call this method to send related changes to the given DomModel at the
   * time indicated by the {@code changeType} argument.  This method simply
   * sends all the associated changes, even if their internal implementations
   * choose not to do anything.
   *
   * For each delivered change, a custom method in the associated change is
   * invoked on the given DomChange.
   *
   * @param domModel model to deliver changes to
   * @param changeType constant indicating whether the related changes
   * are to be delivered before the top-level change is undone or redone
   * (PRE_UNDO_INDEX, PRE_REDO_INDEX) or whether the related changes are to be
   * delivered after the top-level change is undone or redone
   * (POST_UNDO_INDEX, POST_REDO_INDEX)
   */
  public final void deliverRelatedChanges(DomModel domModel, int changeType) {
    deliverRelatedChanges(_getRelatedChangesNonNull(), this,
      domModel, changeType);
  }


  /**
   * Call this method to send the given set of related changes to the given
   * DomModel at the time indicated by the {@code changeType} argument.  This
   * method simply sends all the associated changes, even if their internal
   * implementations choose not to do anything.  Null entries are skipped.
   *
   * For each delivered change, an appropriate custom method in the associated
   * change is invoked on the given DomChange.
   *
   * @param relatedChanges list of related changes that are to be sent
   * @param parentChange DomChange sent as the change's parent
   * @param domModel model to deliver changes to
   * @param changeType constant indicating whether the related changes
   * are to be delivered before the top-level change is undone or redone
   * (PRE_UNDO_INDEX, PRE_REDO_INDEX) or whether the related changes are to be
   * delivered after the top-level change is undone or redone
   * (POST_UNDO_INDEX, POST_REDO_INDEX)
   */
  public static void deliverRelatedChanges(List relatedChanges,
                                           DomChange parentChange,
                                           DomModel domModel,
                                           int changeType) {
    // Redo deliveries run forward and undo deliveries run in reverse, so undo unwinds related
    // changes in the opposite order from how they occurred.
    boolean forward = (changeType == PRE_REDO_INDEX ||
      changeType == POST_REDO_INDEX);

    // An unknown changeType still iterates the list in reverse but delivers nothing, because no
    // switch case matches.
    for (Iterator i = _getIterator(relatedChanges, forward); i.hasNext();) {
      RelatedChange currRelatedChange = (RelatedChange)i.next();
      // Null entries are skipped, so a list built with addRelatedChange(null) is tolerated here.
      if (currRelatedChange != null) {
        switch (changeType) {
          case PRE_UNDO_INDEX:
            currRelatedChange.preUndo(domModel, parentChange);
            break;

          case POST_UNDO_INDEX:
            currRelatedChange.postUndo(domModel, parentChange);
            break;

          case PRE_REDO_INDEX:
            currRelatedChange.preRedo(domModel, parentChange);
            break;

          case POST_REDO_INDEX:
            currRelatedChange.postRedo(domModel, parentChange);
            break;
        }
      }
    }
  }


  /**
   * Associate a change related to this change with this change.  The order is
   * important; associate changes that should be sent in the same order as when
   * the changes actually occurred.
   * @param relatedChange change to be related with this change
   */
  public final void addRelatedChange(RelatedChange relatedChange) {
    // Changes accumulate in call order, and that order decides delivery order.
    addRelatedChanges(Collections.singletonList(relatedChange));
  }


  /**
   * Associate changes related to this change with this change.  The order is
   * important; associate changes in the order they should be sent, which is
   * by default the same order as when the changes actually occurred.
   * @param relatedChanges changes (List of RelatedChange)
   * to be related with this change
   */
  public final void addRelatedChanges(List relatedChanges) {
    // The list is created lazily, so changes with no related changes carry no list.
    if (_relatedChanges == null) {
      _relatedChanges = new ArrayList();
    }
    _relatedChanges.addAll(relatedChanges);
  }


  /**
   * Associate changes related to this change with this change by copying the
   * related changes of another DomChange object.
   * @param copyFrom DomChange whose related changes (if any) should be
   * copied to this object
   */
  public final void addRelatedChanges(DomChange copyFrom) {
    // Copies the entries, not the list, so later additions to copyFrom are not seen here.
    addRelatedChanges(copyFrom._getRelatedChangesNonNull());
  }


  public abstract void process(DomChangeHandler p);

  /**
   * Request an instance of DomChange to record the opposite effect of the
   * current change.  This can be used for undo purposes; i.e., to undo a
   * given change, an opposite change is processed with the same model as the
   * original change (see {@link #process}).
   * @return instance of DomChange with contents that reverse the current
   * instance's effect
   * @see oracle.bali.xml.dom.changes.DomChangeHandler
   */
  public abstract DomChange getOppositeChange();


  public abstract NodeRef getNodeRef();


  /**
   * Determine if the given DomChange can be merged with this DomChange.
   * Default implementation always returns false.  Subclasses can
   * override this if they wish the capability to merge adjacent DomChanges.
   * @param other DomChange to be merged (if merge OK, ie if true returned)
   * @return boolean true if the given DomChange can be merged
   */
  public boolean canMergeWith(DomChange other) {
    // Returning true lets DomChangesUndoableEdit.addEdit join adjacent edits.
    return false;
  }


  public String toString() {
    String fullName = getClass().getName();
    // For example, "a.b.NodeInsertedChange" gives "NodeInsertedChange".
    int lastDot = fullName.lastIndexOf('.');
    String shortName = (lastDot == -1) ? fullName :
      fullName.substring(lastDot + 1);
    return shortName + ": " + getNodeRef();
  }


  /**
   * Make a clone of a node for use later.
   * @param node node to make a clone of
   * @return cloned node
   */
  protected static Node cloneNode(Node node) {
    // importNode with deep=true copies the whole subtree into the scratch Document, leaving the
    // source untouched.
    Document scratchDocument = DomUtils.getScratchDocument();
    return scratchDocument.importNode(node, true);
  }


  protected final boolean sameNodeRef(DomChange other) {
    // Throws NullPointerException if this change has a null NodeRef.
    return getNodeRef().equals(other.getNodeRef());
  }


  private List _getRelatedChangesNonNull() {
    // Returns the shared immutable empty list, so callers must not add to the result.
    List relatedChanges = (_relatedChanges != null) ? _relatedChanges :
      Collections.EMPTY_LIST;
    return relatedChanges;
  }


  private List _relatedChanges = null;

}
