package oracle.bali.xml.model.datatransfer.operation;

import java.util.List;

import oracle.javatools.datatransfer.TransferDataInfo;

/**
 * A mapping of a TransferDataInfo object to a collection of one or more 
 * DomPosition objects. This represents a single item of data dragged into
 * possibly multiple different positions within the Model.
 */
public final class DataAndPositions
{
  /** The non-empty list of positions */
  private final List  _positions;
  
  /** The data */
  private final TransferDataInfo _data;

  /** 
   * Constructor.
   * <p>
   * @param data       the non-null data
   * @param positions  positions that we can drop the piece of data into
   * @throws IllegalArgumentException  if the positions are null or empty,
   *                                   or if the data is null
   */
  public DataAndPositions(
    TransferDataInfo data,
    List             positions
    )
  {
    // The positions check comes first, so a call with both arguments bad reports "no positions!".
    if ( (positions == null) || positions.isEmpty () )
    {
      throw new IllegalArgumentException ("no positions!");
    }
    else if ( data == null )
    {
      throw new IllegalArgumentException ("null data!");
    }

    // The list is kept as given, not copied, so later changes by the caller show through
    // getPositions.
    _positions = positions;
    _data = data;
  }

  /**
   * @return a non-empty list of positions that we can drop the data into.
   */
  public List getPositions()
  {
    return _positions;
  }

  /**
   * @return the non-null data
   */
  public TransferDataInfo getData()
  {
    return _data;
  }

  /**
   * Return a nice String so you can debug us.
   * @return a non-null string
   */
  @Override
  public String toString()
  {
    return
      "[data=" +
      _data +
      ", pos=" +
      _positions + "]";
  }
}
