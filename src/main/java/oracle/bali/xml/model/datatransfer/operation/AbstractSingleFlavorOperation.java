package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.model.AbstractModel;
import oracle.javatools.datatransfer.ExtendedTransferable;

/**
 * Superclass for operations that only support a single DataFlavor.
 * <p>
 * This just gets the data infos that match the required DataFlavor and passes
 * along to the subclasses whatever was found.
 */
public abstract class AbstractSingleFlavorOperation
  extends Operation
{
  /**
   * Get the applicable data and/or positions given this transferable.
   * If no data/positions are to be returned, then return either an empty list.
   * If the transferable contains nothing that can be dealt with, then
   * an empty list should be returned
   *
   * @param model       the non-null model
   * @param positions   a non-null, non-empty immutable list of positions
   *                    (or nodes)
   * @param transferable The non-null transferable to handle
   * @return a new Collection of DataAndPositions objects. The collection can
   *         be modified.
   */
  @Override
  public final List getApplicableDataAndPositions(
    AbstractModel     model,
    List              positions,
    ExtendedTransferable  transferable
    )
  {
    // Only infos of the one required flavor are handed down; all others in the transferable are
    // ignored.
    final List infos = transferable.getDataInfos (getRequiredDataFlavor ());

    // Guarantees the non-empty dataInfos precondition of getApplicableDataAndPositionsImpl;
    // callers then get the shared immutable empty list.
    if ( infos.isEmpty () )
    {
      return Collections.EMPTY_LIST;
    }

    return getApplicableDataAndPositionsImpl (model, positions, infos);
  }

  /**
   * The data info for the necessary flavor has been extracted and you now
   * have the opportunity to do something with it.
   * <p>
   * Subclasses can return an empty list if nothing can be dragged into any
   * of the supplied positions.
   * <p>
   * This is only called if the transferable supplied at least one data info
   * of the required flavor.
   *
   * @param model       the non-null model
   * @param positions   a non-null, non-empty unmodifiable list of positions
   *                    (or nodes)
   * @param dataInfos   the non-null, non-empty list of data infos to
   *                    try to pair up with a position.
   * @return a new Collection of DataAndPositions objects. The collection can
   *         be modified.
   */
  protected abstract List getApplicableDataAndPositionsImpl(
    AbstractModel  model,
    List           positions,
    List           dataInfos
    );

  /**
   * @return the required Flavor.
   */
  protected abstract DataFlavor getRequiredDataFlavor();
}
