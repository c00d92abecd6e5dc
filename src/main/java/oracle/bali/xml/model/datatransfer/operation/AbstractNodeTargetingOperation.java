package oracle.bali.xml.model.datatransfer.operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Node;

/**
 * Utility class for operations that target nodes.
 * <p>
 * A positions applicability is determined by examining the node into which
 * the position points. Subclasses determine whether or not they can modify the 
 * node and, if so, does SOMETHING with it.
 * <p>
 * The same position can be present in more than one DataAndPositions object.
 */
public abstract class AbstractNodeTargetingOperation
  extends AbstractSingleFlavorOperation
{
  /** 
   * Get the applicable data and/or positions given this transferable.
   * If positions are returned, they will ALWAYS point inside an node.
   * If no data/positions are to be returned, then return either an
   * empty list.
   * If the transferable contains nothing that can be dealt with, then
   * an empty list should be returned
   * @param model      the model 
   * @param positions  a non-empty immutable list of positions. These positions
   *                   are not guaranteed to be inside of a non-null node.
   * @param dataInfos  the non-empty list of data infos to handle
   * @return a new Collection of DataAndPositions objects. The collection can
   *         be modified.
   */
  protected final List getApplicableDataAndPositionsImpl(
    AbstractModel  model,
    List           positions,
    List           dataInfos
    )
  {
    // collect the target nodes of all "inside" positions; each node is
    // remembered together with the first position that pointed into it
    final List  nodes;
    // The map keeps only the first position per node; later positions into the same node are
    // dropped, so each node appears once in nodes, in first-seen order.
    final Map   nodeToFirstPosition;
    {
      nodes = new ArrayList (positions.size ());
      nodeToFirstPosition = new HashMap (17);

      // seed the nodes list and map
      for ( Iterator posItor = positions.iterator(); posItor.hasNext(); )
      {
        DomPosition  pos = (DomPosition) posItor.next ();

        // Positions that do not point inside a node never reach the subclass, so
        // getApplicableNodesForDataImpl only sees target nodes.
        if ( pos.isInside () )
        {
          final Node node = pos.getTargetNode ();

          // containsKey rather than a get-null test, so a node mapped once is never re-added even
          // if the order of positions varies.
          if ( !nodeToFirstPosition.containsKey (node) )
          {
            nodes.add (node);
            nodeToFirstPosition.put (node, pos);
          }
        }
      }
    }

    // Sized for one entry per data info, the most this loop can add.
    final ArrayList ret = new ArrayList (dataInfos.size ());

    for ( Iterator dataItor = dataInfos.iterator(); dataItor.hasNext(); )
    {
      final TransferDataInfo  data = (TransferDataInfo) dataItor.next ();

      // try to find a subset of nodes that the subclass can deal with
      List  applicableNodes = getApplicableNodesForDataImpl (model, nodes, data);

      // don't include transfers that can't hit anything!
      if ( applicableNodes.isEmpty () )
      {
        // DataAndPositions rejects an empty position list, so data with no applicable nodes must
        // be skipped rather than wrapped.
        continue;
      }

      // ok, pick out the DomPositions that correspond to the supplied nodes
      final List  outPosList = new ArrayList (positions.size ());

      for ( Iterator nodeItor = applicableNodes.iterator(); nodeItor.hasNext(); )
      {
        Node  node = (Node) nodeItor.next ();
        // A subclass may return a node that was not in the supplied list; such a node has no
        // recorded position.
        DomPosition  pos = (DomPosition) nodeToFirstPosition.get (node);

        // a node that was not among the supplied ones gets a position
        // right before it
        if ( pos == null )
        {
          // Falls back to a position just before the node, so every applicable node still yields a
          // position.
          outPosList.add (DomPositionFactory.before (node));
        }
        else
        {
          outPosList.add (pos);
        }
      }

      ret.add (new DataAndPositions (data, outPosList));
    }

    // An empty result is returned as the shared immutable list, so callers must not add to it.
    if ( ret.isEmpty () )
    {
      return Collections.EMPTY_LIST;
    }

    // Drops spare capacity left when some data infos were skipped.
    ret.trimToSize ();

    return ret;
  }

  /**
   * Get the applicable nodes inside of the supplied leftNodes list that can
   * be dealt with by this operation. Typically this means that all nodes of
   * the appropriate type or name of the underlying transfer data will be examined
   * and only thoses will be included in the returned list.
   * <p>
   * In general, returning nodes which are not in leftNodes is a bad idea.
   * <p>
   * This method can return an empty list, but it shouldn't include nodes
   * which do not occur within leftNodes.
   * <p>
   * Order of the returned list should follow the order of the leftNodes. This is
   * important for subclasses which look at siblings to determine
   * which nodes will get handled.
   *
   * @param model      the model
   * @param leftNodes  an immutable list of nodes which might still
   *                   receive drops.
   * @param data       a non-null transfer data that we'll try to apply.
   * @return a non-null list of nodes which can be handled by this operation.
   */
  protected abstract List getApplicableNodesForDataImpl(
    AbstractModel  model,
    List           leftNodes,
    TransferDataInfo        data
    );

  /** {@inheritDoc} */
  @Override
  public final boolean apply(
    AbstractModel model,
    DomPosition pos,
    TransferDataInfo data,
    TransactionToken token
    ) throws IOException, XmlCommitException
  {
    // A null position cannot name a target node, so it is reported as not applied instead of
    // reaching applyImpl.
    if ( pos == null )
    {
      return false;
    }
    else
    {
      // Only the target node is passed on; the position's offset inside that node is not used
      // here.
      return applyImpl (model, pos.getTargetNode (), data, token);
    }
  }

  /**
   * Apply that data to the target node.
   * The node must not be null
   * @param model     the model that will be modified if we apply this
   * @param targetNode  the Node that the data should be applied against
   * @param data        the data to apply
   * @param token       the token to use to run the transaction
   * @throws IOException only if the data object actually read from disk and
   *                     an I/O error occurred in doing so
   * @throws XmlCommitException only if the commit failed
   * @return true if the data was applied, false otherwise.
   */
  protected abstract boolean applyImpl(
    AbstractModel  model,
    Node           targetNode,
    TransferDataInfo        data,
    TransactionToken        token
    ) throws IOException, XmlCommitException;
}
