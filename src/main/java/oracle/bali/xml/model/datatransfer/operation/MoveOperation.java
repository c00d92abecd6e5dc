package oracle.bali.xml.model.datatransfer.operation;

import java.awt.dnd.DnDConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.MutableBoolean;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * DnD operation that moves the transferred nodes or text range to the
 * drop position.  It applies only to data that can also be copied and
 * that carries its original nodes or range.
 */
class MoveOperation extends Operation
{
  /**
   * The copy operation decides which data and positions are acceptable at all; this operation only
   * narrows its results.
   */
  MoveOperation(final CopyOperation copyOp)
  {
    _copyOp = copyOp;
  }


  /**
   * Returns the copy operation's entries that also carry a source model, original nodes or range,
   * and a MutableBoolean under KEY_TARGET_HANDLED_MOVE, keeping only positions that would actually
   * change the document.
   */
  @Override
  public List<DataAndPositions>  getApplicableDataAndPositions(
                                    final AbstractModel            model,
                                    final List<DomPosition>        positions,
                                    final ExtendedTransferable     transferable
                                 )
  {
    //
    // get the data that can be copied to the model at these positions
    //
    List<DataAndPositions> copyDaP = _copyOp.getApplicableDataAndPositions(
                                                model,
                                                positions,
                                                transferable);

    // No copyable data means this operation simply does not apply, so lower-ranked operations may
    // still be queried; only the empty-after-filtering case below throws.
    if (copyDaP.isEmpty())
    {
      return Collections.emptyList();
    }


    //
    // of those entries, we're only interested in the ones that can be moved
    //
    List<DataAndPositions> ret = new ArrayList<DataAndPositions>(copyDaP.size());

    for (Iterator<DataAndPositions> itor = copyDaP.iterator(); itor.hasNext(); )
    {
      DataAndPositions    dataAndPos = itor.next();
      TransferDataInfo    info       = dataAndPos.getData();
      AbstractModel       sourceModel = XmlTransferUtils.getSourceModel(info);
      // apply() casts this value to MutableBoolean without checking, so entries lacking one must
      // be dropped here.
      Object              targetHandledMoveHolder = info.getMetadata(XmlTransferUtils.KEY_TARGET_HANDLED_MOVE);

      if (sourceModel == null
           || !XmlTransferUtils.hasOriginalNodesOrRange(info)
           || !(targetHandledMoveHolder instanceof MutableBoolean))
      {
        continue;
      }

      Collection<Node>    originalNodes = XmlTransferUtils.getOriginalNodes(info);
      DomRange            originalRange = XmlTransferUtils.getOriginalRange(info);


      List<DomPosition>         copyPositions = dataAndPos.getPositions();
      ArrayList<DomPosition>    movePositions = new ArrayList<DomPosition>(copyPositions.size());

      for (Iterator<DomPosition> posItor = copyPositions.iterator(); posItor.hasNext(); )
      {
        DomPosition pos = posItor.next();

        if (_isValidPosition(model, pos, originalNodes, originalRange))
        {
          movePositions.add(pos);
        }
      }

      // An entry whose positions were all rejected is left out entirely rather than reported with
      // an empty list.
      if (!movePositions.isEmpty())
      {
        movePositions.trimToSize();

        ret.add(new DataAndPositions(info, movePositions));
      }
    }

    // nothing can be moved here: handle the DnD ourselves and keep lower-ranked
    // operations from being queried
    if (ret.isEmpty())
    {
      // Data was copyable but every position would be a no-op move, so the drop is rejected
      // outright instead of letting a copy operation take it.
      throw new RejectOperatingAndDontQueryLowerRankedOps();
    }

    return ret;

  }

  @Override
  public boolean apply(
    final AbstractModel     model,
    final DomPosition       pos,
    final TransferDataInfo  data,
    final TransactionToken  token) throws IOException, XmlCommitException
  {
    // The fragment is fetched before the transaction so that a missing fragment ends the apply
    // with false and nothing is changed.
    final DocumentFragment    fragment = (DocumentFragment) data.getData(FetchMode.STANDARD, false);
    final AbstractModel       sourceModel = XmlTransferUtils.getSourceModel(data);
    final MutableBoolean      targetHandledMoveHolder = (MutableBoolean)
                                        data.getMetadata(XmlTransferUtils.KEY_TARGET_HANDLED_MOVE);

    // verify that we're still viable
    if (fragment == null
         || sourceModel == null
         || !XmlTransferUtils.hasOriginalNodesOrRange(data))
    {
      return false;
    }

    final String    txnName = getDisplayName(model, data);
    // Both models share one base model when the drag stays inside the same document; this flag
    // only feeds the log message.
    final boolean   internal = (sourceModel.getBaseModel() == model.getBaseModel());

    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(
        Level.FINER,
        "Move.apply: {0} at {1} ({2}), data={3}",
        new Object[]
          {txnName, pos, internal? "internal" : "not internal", data}
      );
    }


    return new FixedNameTransactionTask(txnName)
    {
      @Override
      protected void performTask(final AbstractModel model) throws XmlCommitException
      {
        boolean success = _doMove(txnName, model, pos, fragment, data, token);
        // The holder is set even when the move fails, so the drag source sees the target as owning
        // the move and does not delete the originals itself.
        targetHandledMoveHolder.set(true);

        if (!success)
        {
          // Cancelling rolls back any deletion _doMove already made, so a failed insert never
          // leaves the source nodes removed.
          cancelTask();
        }
      }
    } //End anonymous class
    .run(model);
  }

  @Override
  public String getDisplayName(final AbstractModel model, final TransferDataInfo info)
  {
    String    infoDesc = (info == null)
              ? null
              : (String) info.getMetadata(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);

    if (infoDesc == null)
    {
      return model.getTranslatedString("DragMove");
    }

    return model.getTranslatedString("DragMove_Data", infoDesc);
  }

  /**
   * This operation uses the standard operations rank.
   */
  @Override
  public float getSuitabilityRank()
  {
    return STANDARD_OPERATIONS_RANK;
  }

  @Override
  public int getSupportedActions()
  {
    return DnDConstants.ACTION_MOVE;
  }


  /**
   * Returns false for drops that would place the moved content where it already is or inside
   * itself.
   */
  private boolean _isValidPosition(
      final AbstractModel            model,
      final DomPosition              pos,
      final Collection<Node>         originalNodes,
      final DomRange                 originalRange)
  {
    TreeTraversal    traversal = model.getTreeTraversal();


    // A text range is checked only by comparing the drop point with the range; the node rules
    // below do not apply to it.
    if (originalRange != null)
    {
      // can we resolve both ends of the original range within this model?  If not,
      // then we allow the move
      if (!model.isInModelDocumentHierarchy(originalRange.getStart())
            || !model.isInModelDocumentHierarchy(originalRange.getEnd()))
      {
        // A range not fully resolvable in this model comes from elsewhere, so no position here can
        // overlap it.
        return true;
      }

      // A position the range compares as equal to, presumably inside it, would move the text onto
      // itself.
      return (originalRange.compareTo(traversal, pos, true) != 0);
    }

    Node  targetContainer = pos.getContainerNode(traversal);


    // don't drop inside any of the source nodes
    for (Iterator<Node> itor = originalNodes.iterator(); itor.hasNext(); )
    {
      Node sourceNode = itor.next();

      if (DomUtils.isNodeOrDescendant(traversal, targetContainer, sourceNode))
      {
        return false;
      }
    }

    // The neighbour rules only make sense for a single node; with several nodes only the
    // containment rule above applies.
    if (originalNodes.size() == 1)
    {
      Node    sourceNode = originalNodes.iterator().next();

      // don't drop on top of the source node
      if (pos.getTargetNode() == sourceNode)
      {
        return false;
      }

      if (pos.isInside())
      {
        // check whether we're dropping on top of the node's parent inside,
        // making the node the last child
        Node      sourceParent = traversal.getParentNode(sourceNode);

        if (sourceParent == targetContainer)
        {
          // it's an invalid destination if this is the last source child
          Node    sourceLastChild = traversal.getLastChild(sourceParent);

          // Dropping inside the parent appends as last child, which is a no-op when the node
          // already is the last child.
          if (sourceLastChild == sourceNode)
          {
            return false;
          }
        }
      }

      if (pos.isAfter())
      {
        // don't drop directly after our previous sibling
        Node    sourcePrevious = traversal.getPreviousSibling(sourceNode);

        if (sourcePrevious == pos.getTargetNode())
        {
          return false;
        }
      }

      if (pos.isBefore())
      {
        // don't drop directly before our next sibling
        Node    sourceNext = traversal.getNextSibling(sourceNode);

        if (sourceNext == pos.getTargetNode())
        {
          return false;
        }
      }
    }

    return true;
  }

  private boolean _doMove(
      final String                   txnName,
          final AbstractModel              targetModel,
          DomPosition                      pos,
          final DocumentFragment           fragment,
          final TransferDataInfo           data,
          final TransactionToken           token) throws XmlCommitException
  {
    // Identical start or end position means the text would be reinserted where it was, so nothing
    // is done.
    final DomRange            range = XmlTransferUtils.getOriginalRange(data);

    // do nothing if there are no changes to make
    if (range != null
         && (pos.equals(range.getStart()) || pos.equals(range.getEnd())))
    {
      return false;
    }

    // because a move has side effects, we don't want to mutate the model's
    // drop position without restoring it later
    final Selection            targetSel = targetModel.getSelection();
    final DomPosition          oldDrop = targetSel.getDropLocation();
    // Records whether the caller's drop location already equals pos, in which case it is left as
    // moved rather than restored.
    final boolean              oldDropWasPos = pos.equals(oldDrop);

    /*
     * do a fake drop at that position.  use the drop location to make sure that
     * we can resolve the position after deleting the nodes
     */
    targetSel.setDropLocation(pos);

    // delete the source nodes
    XmlTransferUtils.removeOriginalNodes(
          txnName,
          data,
          range,
          XmlTransferUtils.getOriginalNodes(data),
          token,
          true);

    // if this is a View, then we want to adjust the drop location using the base
    // model's drop location
    if (targetModel instanceof XmlView)
    {
      XmlView         view = (XmlView) targetModel;
      DomPosition     baseDrop = view.getBaseModel().getSelection().getDropLocation();
      DomPosition     viewDrop = view.modelToView(baseDrop);

      if (viewDrop != null)
      {
        targetSel.setDropLocation(viewDrop);
      }
    }

    // verify that the drop location still exists
    DomPosition     nowDrop = targetSel.getDropLocation();

    if (nowDrop == null)
    {
      // the deletion left no drop position
      return false;
    }

    // re-use the new drop location
    pos = nowDrop;

    // now restore the artificial drop location, if it was in effect
    if (!oldDropWasPos)
    {
      // restore the location only if it resolves in the target model
      if (oldDrop == null || targetModel.isInModelDocumentHierarchy(oldDrop))
      {
        targetSel.setDropLocation(oldDrop);
      }
    }

    // Deletion happens before insertion so the inserted copy is not itself removed.
    return _doCopy(txnName, targetModel, pos, fragment, token);
  }

  private boolean _doCopy(
      final String                   txnName,
          final AbstractModel              targetModel,
          final DomPosition                pos,
          final DocumentFragment           fragment,
          final TransactionToken           token) throws XmlCommitException
  {
    Collection<Node>    ret = CopyOperation.__insertNodes(
                                          targetModel, pos, fragment, txnName, token);

    // Inserting nothing counts as failure, which makes the caller cancel and undo the deletion.
    return ret != null && !ret.isEmpty();
  }


  private final CopyOperation    _copyOp;

  private static final Logger _LOGGER = Logger.getLogger(MoveOperation.class.getName());
}
