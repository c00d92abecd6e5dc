package oracle.javatools.datatransfer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data transfer plugins of a context, or the global ones. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public class DataTransferPluginRegistry
{
  /**
   * Creates an empty registry.
   */
  public DataTransferPluginRegistry()
  {
  }

  /**
   * Returns the registry of the plugins used everywhere.
   */
  public static DataTransferPluginRegistry getGlobalInstance()
  {
    return _sGlobalInstance;
  }

  /**
   * Lets the plugins of each registry, in order, augment a transferable.
   * @param transferable the transferable
   * @param registries the DataTransferPluginRegistry objects
   */
  public static void performAugmentation(AugmentableTransferable transferable,
                                         List registries)
  {
    for (Object registry : registries)
    {
      for (DataTransferPlugin plugin : ((DataTransferPluginRegistry)registry)._plugins)
        plugin.augment(transferable);
    }
  }

  private static final DataTransferPluginRegistry _sGlobalInstance =
    new DataTransferPluginRegistry();

  private final CopyOnWriteArrayList<DataTransferPlugin> _plugins =
    new CopyOnWriteArrayList<DataTransferPlugin>();
}
