package oracle.bali.xml.model.datatransfer.operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

/**
 * Abstract superclass that handles operations that will be targeting
 * DomPositions directly, as opposed to target nodes.
 * <p>
 * The same position can appear within more than one DataAndPosition object.
 * <p>
 * Subclasses configure the behavior through isValidData(), isValidPosition()
 * and convertPosition(). Override getApplicableDataAndPositionsImpl()
 * directly if you need different handling.
 */
public abstract class AbstractPositionTargetingOperation
  extends AbstractSingleFlavorOperation
{
  /** 
   * Get the applicable data and/or positions given this transferable.
   * If no data/positions are to be returned, then return either an
   * empty list.
   * If the transferable contains nothing that can be dealt with, then
   * an empty list should be returned
   * @param model      the model 
   * @param positions  a non-empty immutable list of {@code DomPosition}
   *                   objects to analyze.
   * @param dataInfos  the non-empty list of data infos to handle
   * @return a new Collection of DataAndPositions objects. The collection can
   *         be modified.
   */
  @Override
  protected List getApplicableDataAndPositionsImpl(
    AbstractModel  model,
    List           positions,
    List           dataInfos
    )
  {
    final ArrayList ret = new ArrayList (dataInfos.size ());

    for ( Iterator itor = dataInfos.iterator(); itor.hasNext(); )
    {
      final TransferDataInfo  info = (TransferDataInfo) itor.next ();
      final Object datum;

      {
        Object tempDatum;
        
        try
        {
          // NO_SIDE_EFFECTS lets validation peek at the data without triggering a full fetch; the
          // datum may still come back null.
          tempDatum = info.getData (FetchMode.NO_SIDE_EFFECTS, false);
        }
        catch ( IOException e )
        {
          // data unavailable; validate without it
          tempDatum = null;
        }

        // A final copy of the fetched datum, null when the fetch failed, so later checks must
        // accept a null datum.
        datum = tempDatum;
      }

      // Data rejected here is skipped before any position is examined, so isValidPosition never
      // sees it.
      if ( !isValidData (model, info, datum) )
      {
        continue;
      }

      // make sure we only list a position once
      final HashSet alreadyUsed = new HashSet (17);

      // build up a list of valid positions we can insert into
      final ArrayList  validPositions = new ArrayList (positions.size ());

      for ( Iterator posItor = positions.iterator(); posItor.hasNext(); )
      {
        final DomPosition originalPos = (DomPosition) posItor.next();
        // Conversion happens before validation and duplicate checking, so two original positions
        // that convert to the same one are listed once.
        final DomPosition pos = convertPosition (model, originalPos, datum);
        Boolean isValidPosition = false;
        if(model.transformModelAndDomPosition()){
            
            // When the model has no transformed position for pos, validation falls back to the
            // untransformed model and position.
            if (model.transformDomPosition(pos) == null){
              isValidPosition = isValidPosition (model, pos, info, datum);
            }
            else{
                // validate against the transformed model and position
                AbstractModel transformDropModel = model.transformModel();
                DomPosition transformDropPosition = model.transformDomPosition(pos);
                   // Validation runs against the transformed model, but the position stored in the
                   // result is still the untransformed pos.
                   isValidPosition = isValidPosition (transformDropModel,
                                                       transformDropPosition,
                                                       info, datum);
            }
        }
        else{
            final DomPosition currentPosition = pos;
            isValidPosition = isValidPosition (model,currentPosition, info, datum);
        }
        // The null check comes first so a null converted position is never added to alreadyUsed or
        // listed; the add also records pos even when it turns out invalid.
        if ( (pos != null) &&
             alreadyUsed.add (pos) &&
             isValidPosition )
        {
          validPositions.add (pos);
        }
      } // end while there are more positions


        
          // Only data with at least one valid position is kept, since DataAndPositions requires a
          // non-empty list.
          if ( !validPositions.isEmpty () )
          {
            validPositions.trimToSize ();
            ret.add (new DataAndPositions (info, validPositions));
          }
        }

    return ret;
  }

  /**
   * Return true once you're ready to deal with this {@code TransferDataInfo}.
   * Return true if you don't want to perform any custom checking here.
   * <p>
   * Call super.isValidData if you want to delegate your evaluation to the
   * super class.
   * This will happen prior to any positions being processed and tested for
   * validity.
   * @param model         the model
   * @param info          the info
   * @param datum         the datum from the info, possibly null.
   * @return true if good, false if bad
   */
  protected boolean isValidData(
    AbstractModel  model,
    TransferDataInfo        info,
    Object          datum
    )
  {
    return true;
  }

  /**
   * Return true once you're ready to insert here. This gets the position
   * as returned by convertPosition().
   * <p>
   * Call super.isValidPosition if you want to call on the super class to
   * determine whether or not the position is valid.
   * @param model         the model
   * @param pos           the converted position
   * @param info          the info
   * @param datum         the datum we're trying to insert
   * @return true if the position is valid
   */
  protected boolean isValidPosition(
    AbstractModel  model,
    DomPosition    pos,
    TransferDataInfo        info,
    Object         datum
    )
  {
    return true;
  }

  /**
   * Converts the original position into the position to validate and
   * use for insertion.
   * @param model         the model
   * @param originalPos   the original position
   * @param datum         the data we're trying to put in there
   * @return the position to qualify for insertion into.
   */
  protected DomPosition convertPosition(
    AbstractModel  model,
    DomPosition    originalPos,
    Object         datum
    )
  {
    // by default, just use the position you've been handed.
    return originalPos;
  }
}
