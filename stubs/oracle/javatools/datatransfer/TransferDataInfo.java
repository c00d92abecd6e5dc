package oracle.javatools.datatransfer;

import java.awt.datatransfer.DataFlavor;

import java.io.IOException;

/**
 * One piece of data in an {@link ExtendedTransferable}: its flavor, how well it
 * suits (a higher rank suits better), the data itself and metadata about it.
 * Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public abstract class TransferDataInfo
{
  /** Metadata key of a short description (a String). */
  public static final String METADATA_SHORT_DESCRIPTION = "shortDescription";

  /** Metadata key of a medium description (a String). */
  public static final String METADATA_MEDIUM_DESCRIPTION = "mediumDescription";

  /** Metadata key of a long description (a String). */
  public static final String METADATA_LONG_DESCRIPTION = "longDescription";

  /** Metadata key of an icon (an Icon). */
  public static final String METADATA_ICON = "icon";

  /**
   * Creates the info.
   */
  public TransferDataInfo()
  {
  }

  /**
   * Returns the flavor of the data.
   */
  public abstract DataFlavor getDataFlavor();

  /**
   * Returns the data.
   * @param mode how to fetch it
   * @param asReference true to ask for the data object itself rather than a
   *   copy
   * @return the data, or null if it is not available in this mode
   * @throws IOException if the data can not be fetched
   */
  public abstract Object getData(FetchMode mode, boolean asReference)
    throws IOException;

  /**
   * Returns how well the data suits; higher suits better.
   */
  public abstract float getSuitabilityRank();

  /**
   * Returns a piece of metadata; this info has none and returns null.
   * @param key the metadata key
   */
  public Object getMetadata(Object key)
  {
    return null;
  }
}
