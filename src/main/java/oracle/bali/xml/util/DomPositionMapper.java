package oracle.bali.xml.util;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;

/**
 * Moves the positions kept by a model's selection (cursor, drop location
 * and range) after an edit that changes where they point, e.g. a text
 * node split or merge.  A subclass is created before the edit, capturing
 * what it needs, and <code>applyMappings</code> is called after it.
 */
public abstract class DomPositionMapper
{
  /**
   * @param model the model whose selection is mapped
   */
  protected DomPositionMapper(AbstractModel model)
  {
    _model = model;
  }

  /**
   * Replaces each position of the model's selection by its mapped
   * position.  Positions that map to themselves are left alone.  Must be
   * called inside a transaction.
   */
  public void applyMappings()
  {
    Selection selection = _model.getSelection();

    DomPosition cursor = selection.getCursorLocation();

    if (cursor != null)
    {
      // A null mapping clears the cursor, since null never equals the old position.
      DomPosition newCursor = mapPosition(cursor);

      // Unmoved positions are not set again, so they cause no selection update.
      if (!cursor.equals(newCursor))
      {
        selection.setCursorLocation(newCursor);
      }
    }

    DomPosition drop = selection.getDropLocation();

    if (drop != null)
    {
      DomPosition newDrop = mapPosition(drop);

      if (!drop.equals(newDrop))
      {
        selection.setDropLocation(newDrop);
      }
    }

    DomRange range = selection.getRangeSelection();

    if (range != null)
    {
      DomPosition start = range.getStart();
      DomPosition end = range.getEnd();
      // Both ends are mapped before the test, since an edit may move only one of them.
      DomPosition newStart = mapPosition(start);
      DomPosition newEnd = mapPosition(end);

      if (!start.equals(newStart) || !end.equals(newEnd))
      {
        // A range needs both ends; if either maps to null, the whole range selection is cleared.
        if ((newStart == null) || (newEnd == null))
        {
          selection.setRangeSelection(null);
        }
        else
        {
          selection.setRangeSelection(selection.createDomRange(newStart, newEnd));
        }
      }
    }
  }

  /**
   * Returns the position that the given position becomes through the edit;
   * the position itself if the edit does not move it.
   *
   * @param position a position before the edit; not null
   */
  protected abstract DomPosition mapPosition(DomPosition position);

  private final AbstractModel _model;
}
