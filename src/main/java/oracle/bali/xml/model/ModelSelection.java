package oracle.bali.xml.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomMutationListener;
import oracle.bali.xml.dom.changes.AbstractAttrChange;
import oracle.bali.xml.dom.changes.AttrAddedChange;
import oracle.bali.xml.dom.changes.AttrRemovedChange;
import oracle.bali.xml.dom.changes.AttrValueChange;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.changes.DomChangeHandler;
import oracle.bali.xml.dom.changes.NodeInsertedChange;
import oracle.bali.xml.dom.changes.NodeRemovedChange;
import oracle.bali.xml.dom.changes.NodeValueChange;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

/**
 * An {@link Selection} implementation that listens to DOM model events
 * to keep the selection model sane when the backing DOM model changes out
 * from under it.<p>
 *
 * The DOM mutation listener uses the {@link #isInTransaction} method to
 * decide whether or not it should be modifying the selection model.
 *
 * @see #isInTransaction()
 */
final class ModelSelection extends Selection
{
  ModelSelection(XmlModel model)
  {
    super(model);
  }

  @Override
  public DomPosition getCursorLocation()
  {
    // A cursor deferred by a node removal is applied here first, so readers never see the null
    // cursor left in its place.
    _fixPendingCursorIfNeeded();
    return super.getCursorLocation();
  }

  @Override
  public DomPosition setCursorLocation(DomPosition cursorLocation)
  {
    DomPosition modelPosition = super.setCursorLocation(cursorLocation);
    // An explicit cursor set overrides any cursor still deferred from a node removal.
    _pendingCursorLocation = null;
    return modelPosition;
  }

  @Override
  protected void restoreSnapshotState(Map state)
  {
    super.restoreSnapshotState(state);
    // A restored snapshot carries its own cursor, so a deferred one from before the restore must
    // not be applied over it.
    _pendingCursorLocation = null;
  }


  @Override
  protected boolean commitTransaction()
  {
    // The deferred cursor is resolved before the transaction commits, so the committed state never
    // holds the null placeholder.
    _fixPendingCursorIfNeeded();
    return super.commitTransaction();
  }

  /**
   * Attaches this selection to the DOM model of the base model.
   */
  void __attachToDomModel()
  {
    XmlModel baseModel = this.getModel().getBaseModel();
    DomModel domModel = baseModel.getDomModel();

    domModel.addDomMutationListener(new SelectionDomMutationListener());
  }

  private void _fixPendingCursorIfNeeded()
  {
    if (_pendingCursorLocation != null)
    {
      // The deferred position may point into a node that was removed again later in the
      // transaction; then the cursor simply stays null.
      if (this.getModel().isInModelDocumentHierarchy(_pendingCursorLocation))
        this.setCursorLocation(_pendingCursorLocation);

      _pendingCursorLocation = null;
    }
  }

  private void _setPendingCursorLocation(DomPosition cursorLocation)
  {
    // Identity comparison: an unchanged cursor object needs no deferral. Otherwise the cursor is
    // cleared at once and the new position is applied only on the next read or on commit.
    if (cursorLocation != this.getCursorLocation())
    {
      super.setCursorLocationImpl(null);
      _pendingCursorLocation = cursorLocation;
    }
  }


  /**
   * Listens for DOM mutations and updates the selection model accordingly.
   * The main problem that this class solves is the possibility that changes
   * made by other things in the system might cause this selection model to
   * be invalidated in unexpected ways, for instance when something deletes
   * the currently selected node.
   */
  private class SelectionDomMutationListener
    implements DomMutationListener, DomChangeHandler
  {
    @Override
    public void domMutated(
      DomModel domModel,
      DomChange change,
      MutationEvent mEvent
      )
    {
      // Mutations outside a transaction are ignored; the selection is only maintained while this
      // model is in a transaction.
      if (!ModelSelection.this.isInTransaction())
        return;

      _mEvent = mEvent;
      try
      {
        // A null change is treated as the whole document having been replaced.
        if (change == null)
          _handleDocumentReplacement();
        else
          change.process(this);
      }
      finally
      {
        // The event is kept only for the duration of this dispatch so the removal handler can read
        // its target.
        _mEvent = null;
      }
    }

    @Override
    public void handleAttrAddedChange(AttrAddedChange change)
    {
      // a new attribute on an existing element does not affect the selection model
    }

    @Override
    public void handleAttrRemovedChange(AttrRemovedChange change)
    {
      if (_hasRangeSelectionTargetingAttribute(change))
        ModelSelection.this.clearRangeSelectionPreservingNodes();
    }

    @Override
    public void handleAttrValueChange(AttrValueChange change)
    {
      // check to see if the range selection overlaps our changed attribute !
      if (_hasRangeSelectionTargetingAttribute(change))
      {
        String newValue = change.getNewValue();
        DomRange oldRange = ModelSelection.this.getRangeSelection();

        // the start position of the range selection is within the changed attribute
        DomPosition oldStart = oldRange.getStart();
        int oldStartOffset = oldStart.getTextOffset();

        // BEGIN check start position and remove range selection if necessary
        // check if our range selection starts in text that was trimmed because of the change
        if (oldStartOffset >= newValue.length())
        {
          /*
           * the range selection is gone
           */
          ModelSelection.this.clearRangeSelectionPreservingNodes();

          // END check start position and remove range selection if necessary
        }
        else
        {
          // BEGIN check end position and fix it if necessary
          DomPosition oldEnd = oldRange.getEnd();
          int oldEndOffset = oldEnd.getTextOffset();
          // check if the end position was invalidated because of the changed attribute and fix it with a new value
          if (oldEndOffset > newValue.length())
          {
            DomPosition newEnd = oldEnd.createPositionWithNewOffset(newValue.length());
            DomRange newRange = oldRange.getRangeWithNewEnd(ModelSelection.this.getModel().getTreeTraversal(), newEnd);
            ModelSelection.this.setRangeSelection(newRange);
            // END check end position and fix it if necessary
          }
        }
      }

      DomPosition cursorLocation = ModelSelection.this.getCursorLocation();
      if (cursorLocation != null)
      {
        QualifiedName qName = cursorLocation.getAttributeQName();

        if (qName != null)
        {
          Node targetNode = cursorLocation.getTargetNode();
          Node changedNode = change.getOwnerElement(ModelSelection.this.getModel().getDocument());
          if (targetNode == changedNode)
          {
            Node targetAttr = change.getChangedAttr(ModelSelection.this.getModel().getDocument());
            // Only the local name is compared here, not the namespace.
            if (targetAttr.getLocalName().equals(qName.getName()))
            {
              if (cursorLocation.hasTextOffset())
              {
                int offset = cursorLocation.getTextOffset();
                String newValue = change.getNewValue();
                // a cursor past the start moves to the end of the new value
                if (offset != 0)
                {
                  offset = newValue.length();
                  ModelSelection.this.setCursorLocation(cursorLocation.createPositionWithNewOffset(offset));
                }
              }
            }
          }
        }
      }
    }

    @Override
    public void handleNodeInsertedChange(NodeInsertedChange change)
    {
      /*
       * this node has been inserted into the document, so check to see if we
       * need to extend the selection to include that node.
       */
      Node node = change.getNodeRef().getCorrespondingNode(ModelSelection.this.getSelectionDocument());
      ModelSelection.this.addNodeSubtreeIfWithinSelectedRange(node);
    }

    @Override
    public void handleNodeRemovedChange(NodeRemovedChange change)
    {
      Node targetNode;

      if (_mEvent != null)
        targetNode = (Node)_mEvent.getTarget();
      else
        targetNode = null;

      // Without a target from the event, or when the document node itself was removed, the
      // selection is rebuilt against the new document instead of being patched.
      if ((targetNode == null) || (targetNode.getNodeType() == Node.DOCUMENT_NODE))
      {
        _handleDocumentReplacement();
      }
      else
      {
        ModelSelection.this.handleRemovalFromModel(targetNode);
        // The selection is updated for the removal before the cursor and drop positions are moved
        // off the deleted subtree.
        _fixCursorAndDropPositions(targetNode);

      }
    }

    /**
     * Each selected node is mapped by its path into the current document; nodes with no match, or
     * that map to the document itself, are dropped.
     */
    private void _handleDocumentReplacement()
    {
      Iterator selectedNodes = ModelSelection.this.getSelectedNodes();
      List remappedNodes = new ArrayList(ModelSelection.this.getSelectedNodesCount());
      List remappedPath = new LinkedList();
      AbstractModel model = ModelSelection.this.getModel();
      TreeTraversal traversal = model.getTreeTraversal();

      while (selectedNodes.hasNext())
      {
        Node currSelectedNode = (Node) selectedNodes.next();
        // The path list is passed back in so it can be reused across iterations.
        remappedPath = DomUtils.getNodePath(traversal, currSelectedNode, remappedPath);

        Node remappedNode = null;

        if (!remappedPath.isEmpty())
          remappedNode = model.remapNode(remappedPath);

        if (remappedNode != null && !DomUtils.isDocument(remappedNode))
          remappedNodes.add(remappedNode);
      }

      ModelSelection.this.clear();
      ModelSelection.this.add(remappedNodes);
      ModelSelection.this.setCursorLocation(model.remapPosition(
                                              ModelSelection.this.getCursorLocation()));
      ModelSelection.this.setDropLocation(null);
    }

    /**
     * Check whether our range selection starts in the attribute affected by
     * a model attribute change.
     * @param change abstract attribute change
     * @return whether our range selection may have been invalidated
     */
    private boolean _hasRangeSelectionTargetingAttribute(AbstractAttrChange change)
    {
      DomRange range = ModelSelection.this.getRangeSelection();

      if (range != null)
      {
        Node owner = null;
        //NOTE: our document is the selection document
        owner = change.getOwnerElement(ModelSelection.this.getSelectionDocument());

        // is the attribute part of a range selection ?
        DomPosition start = range.getStart();

        if (start.hasAttributeQName())
        {
          if (start.getTargetNode() == owner )
          {
            QualifiedName posQName = start.getAttributeQName();
            QualifiedName changeQName = QualifiedName.
              getQualifiedName(change.getAffectedAttrNamespace(),
                               change.getAffectedAttrLocalName());

            // Identity comparison, which relies on QualifiedName.getQualifiedName returning a
            // shared instance for equal names.
            if (posQName == changeQName)
              return true;
          }
        }
      }

      return false;
    }


    /**
     * Moves a position that lies in or below the deleted node to the nearest spot that survives:
     * after the previous sibling, else before the next sibling, else inside the parent. Positions
     * outside the deleted subtree are returned unchanged.
     */
    private DomPosition _updatePositionForDeletion(
      DomPosition origPos, Node deletedNode)
    {
      if (origPos == null)
        return null;

      Node origTarget = origPos.getTargetNode();

      if (!DomUtils.isNodeOrDescendant(origTarget, deletedNode))
        return origPos;

      DomPosition modPos;
      Node reference;

      if ((reference = deletedNode.getPreviousSibling()) != null)
      {
        modPos = DomPositionFactory.after(reference);
      }
      else if ((reference = deletedNode.getNextSibling()) != null)
      {
        modPos = DomPositionFactory.before(reference);
      }
      else
      {
        modPos = DomPositionFactory.inside(deletedNode.getParentNode());
      }

      return modPos;
    }

    private void _fixCursorAndDropPositions(Node targetNode) {
      DomPosition oldCursor = ModelSelection.this.getCursorLocation();
      DomPosition nowCursor = _updatePositionForDeletion(oldCursor, targetNode);
      // fix cursor location later
      ModelSelection.this._setPendingCursorLocation(nowCursor);

      DomPosition oldDrop = ModelSelection.this.getDropLocation();
      DomPosition nowDrop = _updatePositionForDeletion(oldDrop, targetNode);
      ModelSelection.this.setDropLocation(nowDrop);
    }

    @Override
    public void handleNodeValueChange(NodeValueChange change)
    {
      /*
       * Keep the range selection and cursor valid when character data
       * changes.
       */
      if (ModelSelection.this.hasRangeSelection())
      {
        DomRange range = ModelSelection.this.getRangeSelection();

        DomPosition oldStart = range.getStart();
        DomPosition oldEnd = range.getEnd();

        Node changedNode = change.getNodeRef().getCorrespondingNode(ModelSelection.this.getSelectionDocument());
        String newValue = change.getNewValue();

        DomPosition newStart, newEnd;

        // BEGIN check selection start and fix it if necessary

        newStart = oldStart;
        newEnd = oldEnd;

        // check if our range selection starts in some character data that was modified
        if (oldStart.hasTextOffset() && oldStart.getTargetNode() == changedNode)
        {
          int oldStartOffset = oldStart.getTextOffset();

          // check if our range selection starts in character data that was trimmed because of the change
          if (oldStartOffset >= newValue.length())
          {
            // If both ends lie in the changed text, nothing of the range survives.
            if (oldEnd.hasTextOffset() && oldEnd.getTargetNode() == changedNode)
            {
              /*
               * the range selection is gone
               */
              ModelSelection.this.clearRangeSelectionPreservingNodes();

              // we don't need to check the other position ... we're gone !
              return;
            }

            // the end point lies elsewhere, so the start moves to the position after the changed node
            newStart = oldStart.getAfterPosition();
          }
        }
        // END check start position and fix it if necessary


        // BEGIN check end position and fix it if necessary

        // check if our range selection ends in some character data that was modified
        if (oldEnd.hasTextOffset() && oldEnd.getTargetNode() == changedNode)
        {
          int oldEndOffset = oldEnd.getTextOffset();

          // check if the end position was invalidated because of the change and fix it with a new value
          if (oldEndOffset > newValue.length())
          {
            newEnd = oldEnd.createPositionWithNewOffset(newValue.length());
          }
        }
        // END check end position and fix it if necessary


        if (oldStart != newStart || oldEnd != newEnd)
        {
          ModelSelection.this.setRangeSelection(
            ModelSelection.this.createDomRange(newStart, newEnd));
        }
      }

      DomPosition cursorLocation = ModelSelection.this.getCursorLocation();
      if (cursorLocation != null)
      {
        Node targetNode = cursorLocation.getTargetNode();
        // The cursor is compared in the model document while the range above uses the selection
        // document.
        Node changedNode = change.getNodeRef().getCorrespondingNode(ModelSelection.this.getModel().getDocument());
        if (targetNode == changedNode)
        {
          if (cursorLocation.hasTextOffset())
          {
            int offset = cursorLocation.getTextOffset();
            String newValue = change.getNewValue();
            // a cursor past the start moves to the end of the new value
            if (offset != 0)
            {
              offset = newValue.length();
              ModelSelection.this.setCursorLocation(
                cursorLocation.createPositionWithNewOffset(offset));
            }
          }
        }
      }
    }

    private transient MutationEvent _mEvent;
  }


  private DomPosition _pendingCursorLocation;
}
