package oracle.bali.xml.model.datatransfer.operation;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;

import oracle.bali.share.nls.StringUtils;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.share.GroupingAction;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.datatransfer.TransferDataInfo;
import oracle.javatools.util.ModelUtil;

/**
 * Defines an operation that can be performed on the model in response to
 * a drag-n-drop operation.  This defines a framework for reporting which
 * DnD operations apply to the model.  (Note that this class does not concern
 * itself with which data flavors the underlying widget (the drag source and
 * drop target) is willing to support.)
 */
public abstract class Operation
{
  /** prevent further operation processing and do not query any lower-ranked
   * operations */
  public static class RejectOperatingAndDontQueryLowerRankedOps extends RuntimeException
  {
  }


  /**
   * Shared by the built-in operations; getSuitabilityRank should stay in 0 to 1.
   */
  public static final float    STANDARD_OPERATIONS_RANK = 0.9f;

  /**
   * Key for the flattened name of an operation.
   */
  public static final String         FLATTENED_NAME = Operation.class.getName() + "-flattened name";

  /**
   * Returns the DnD actions that this operation supports.
   * <p>
   * The values from this method correspond to enum constants from the
   * {@link java.awt.dnd.DnDConstants} class.</p>
   *
   * @see #getApplicableDataAndPositions
   */
  public abstract int getSupportedActions();

  /**
   * Returns whether this operation mutates the model.
   * <p>
   * By default, this method returns true.</p>
   * @return true if all operations caused by this action will cause mutations
   */
  public boolean doesActionMutateModel()
  {
    return true;
  }


  /**
   * Returns the data that can be supplied to the DnD target represented by
   * the model, and for each one returns the positions at which the operation
   * applies.
   *
   * @param model is the target of the drop
   * @param positions is a list of locations within model at which the
   *    operation might apply
   * @param transferable is the transferable provided by the underlying
   *    drag source
   *
   * @return a list of {@link DataAndPositions} objects for data that can
   *    be supplied to this operation
   */
  public abstract List<DataAndPositions>  getApplicableDataAndPositions(
                                    final AbstractModel        model,
                                    final List<DomPosition>    positions,
                                    final ExtendedTransferable transferable);


  /**
   * Applies the operation against the model.
   *
   * @param model is the model that the user is operating on
   * @param posn is the location in the model that the operation is to
   *    apply against
   * @param data is the data to be supplied to this operation
   * @param token is the token to use when performing the operation
   *
   * @throws IOException if the operation could not be performed because
   *    of an I/O error
   * @throws XmlCommitException if the operation could not be performed because
   *    of model rules
   *
   */
  public abstract boolean apply(
                                final AbstractModel    model,
                                final DomPosition      posn,
                                final TransferDataInfo data,
                                final TransactionToken token)
                            throws IOException, XmlCommitException;

  /**
   * Creates an Action out of possible operations.  With a single data element
   * the action applies it at its position, or groups one action per position;
   * with several data elements the actions are grouped, and subgrouped by
   * subgroup name where the data supplies one.
   *
   * @param model is the model for the UI that we render to
   * @param listOfDataAndPositions is non-empty
   * @return a new Action
   */
  public Action createAsAction(
                                 final AbstractModel                model,
                                 final List<DataAndPositions>       listOfDataAndPositions)
  {
    Action                  ret;

    // The caller must pass a non-empty list; get(0) assumes it.
    if (listOfDataAndPositions.size() == 1)
    {
      // the simple case
      DataAndPositions    dap = listOfDataAndPositions.get(0);
      final TransferDataInfo    data = dap.getData();
      List<DomPosition>     positions = dap.getPositions();
      String                dataDisplayName = getDisplayName(model, data);

      // if the data is transferred to only one position, then we build a single
      // action rather than a grouping action
      if (positions.size() == 1)
      {
        DomPosition     pos = positions.get(0);

        return _createAction(model, data, pos, dataDisplayName);
      }

      // going this path if there are multiple positions available for this data
      // build a group with the data name and then pos sub nodes (1 per position)
      GroupingAction          grouping = new GroupingAction();

      grouping.putValue(Action.NAME, dataDisplayName);

      for (Iterator<DomPosition> itor = positions.iterator(); itor.hasNext(); )
      {
        DomPosition       position = itor.next();
        Action            action = _createAction(model, data, position, getPositionDisplayName(model, position));

        grouping.addChildAction(action);
      }

      ret = grouping;
    }
    else
    {
      // there are multiple sets of DataAndPositions (multiple data elements);
      // build a parent group for all of them, and see if we can subgroup by name
      GroupingAction      grouping = new GroupingAction();

      // With several data elements no single data applies, so the null-info form of the display
      // name labels the group.
      grouping.putValue(Action.NAME, getDisplayName(model, null));

      // LinkedHashMap keeps subgroups in the order their first data appeared, so menu order
      // follows the input list.
      Map<String, GroupingAction>    nameToGroup = new LinkedHashMap<String, GroupingAction>();

      // in this use case, each DataAndPositions object corresponds to a separate
      // action and value
      for (Iterator<DataAndPositions> itor = listOfDataAndPositions.iterator(); itor.hasNext(); )
      {
        DataAndPositions    dap = itor.next();
        TransferDataInfo    data = dap.getData();

        // the easy name, used for the primary grouping
        Object              md = data.getMetadata(TransferDataInfo.METADATA_SHORT_DESCRIPTION);
        // Falls back to toString when no string short description is supplied, so every child
        // action gets some name.
        String              desc = md instanceof String? (String) md : data.toString();

        // the action applies the data at its first position
        DomPosition         pos = (DomPosition) dap.getPositions().get(0);
        Action              childAction = _createAction(model, data, pos, desc);

        // look up the subgroup name, and add the action to the group for that name
        String              subgroup = (String) ModelUtil.as(
                                                  data.getMetadata(XmlTransferUtils.KEY_SUBGROUP_NAME),
                                                  String.class);

        if (subgroup == null)
        {
          grouping.addChildAction(childAction);
        }
        else
        {
          // create a subgroup if there's a name we can use for it
          GroupingAction      subgroupAction = nameToGroup.get(subgroup);

          if (subgroupAction == null)
          {
            subgroupAction = new GroupingAction();

            subgroupAction.putValue(Action.NAME, subgroup);

            nameToGroup.put(subgroup, subgroupAction);

            // The subgroup is added to the parent once, at creation; later items only join the
            // existing subgroup.
            grouping.addChildAction(subgroupAction);
          }

          subgroupAction.addChildAction(childAction);
        }
      }

      ret = grouping;
    }

    return ret;
  }

  /**
   * Returns a display name for the drop operation.
   *
   * @param model is the model that this name should refer to
   * @param info is the data for which we're acquiring the name; may be null
   *
   * @return the drop operation's display name
   */
  public abstract String getDisplayName(
                                 final AbstractModel                  model,
                                 final TransferDataInfo       info);


  protected final String getPositionDisplayName(
                                 final AbstractModel          model,
                                 final DomPosition              position)
  {
    String    key;

    if (position.isBefore())
    {
      key = "BeforePosition";
    }
    else if (position.isAfter())
    {
      key = "AfterPosition";
    }
    else
    {
      key = "InsidePosition";
    }

    // Resolving the node's display name reads the model, so it is done under the read lock and
    // released even if translation throws.
    model.acquireReadLock();

    try
    {
      return model.getTranslatedString(key,
                      model.getXmlMetadataResolver().getMediumDisplayName(position.getTargetNode()));
    }
    finally
    {
      model.releaseReadLock();
    }
  }


  /**
   * Evaluates how suitable this operation is, on a scale from 0 to 1.  The
   * higher the number, the more suited the operation.
   *
   * @return the suitability of this operation, from 0 (no chance) to 1
   *    (certain match)
   */
  public abstract float getSuitabilityRank();


  private Action _createAction(
                                final AbstractModel        model,
                                final TransferDataInfo     data,
                                final DomPosition              pos,
                                final String                  displayName)
  {
    Action                  action = new PerformOperationAction(this, model, data, pos);

    // Mnemonic markers are stripped because the name is shown as a plain action label.
    action.putValue(Action.NAME, StringUtils.stripMnemonic(displayName));

    Object                  md = data.getMetadata(TransferDataInfo.METADATA_ICON);
    // Metadata that is not an Icon is ignored rather than causing a cast failure.
    Icon                    icon = (Icon) ModelUtil.as(md, Icon.class);

    if (icon != null)
    {
      action.putValue(Action.SMALL_ICON, icon);
    }

    return action;
  }
}
