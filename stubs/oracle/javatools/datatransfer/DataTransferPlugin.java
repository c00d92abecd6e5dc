package oracle.javatools.datatransfer;

/**
 * Adds data to transferables, registered with a
 * {@link DataTransferPluginRegistry}. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 */
public interface DataTransferPlugin
{
  /**
   * Adds to the transferable the data infos this plugin can make from it.
   * @param transferable the transferable to augment
   */
  public void augment(AugmentableTransferable transferable);
}
