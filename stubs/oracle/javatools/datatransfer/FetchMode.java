package oracle.javatools.datatransfer;

/**
 * How a {@link TransferDataInfo} fetches its data. Stand-in for outside code: a
 * small working replacement written from the callers in this tree.
 */
public enum FetchMode
{
  /** Fetch the data, whatever it takes. */
  STANDARD,
  /**
   * Hand out the data only if fetching it has no side effects (such as a
   * round-trip to the system clipboard); otherwise give null.
   */
  NO_SIDE_EFFECTS
}
