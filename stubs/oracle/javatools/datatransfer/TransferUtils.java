package oracle.javatools.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import java.io.IOException;

import java.util.List;
import java.util.Map;

/**
 * Helpers to build and read extended transferables. Stand-in for outside code:
 * a small working replacement written from the callers in this tree.
 */
public final class TransferUtils
{
  private TransferUtils()
  {
  }

  /**
   * Creates an empty AugmentableTransferable.
   */
  public static AugmentableTransferable createTransferable()
  {
    return new AugmentableTransferable(null);
  }

  /**
   * Creates an AugmentableTransferable that starts with the data of another
   * transferable.
   * @param base the transferable whose data to take
   */
  public static AugmentableTransferable createTransferable(Transferable base)
  {
    return new AugmentableTransferable(base);
  }

  /**
   * Returns the transferable itself if it is augmentable, else an
   * AugmentableTransferable with its data.
   * @param transferable a transferable
   */
  public static AugmentableTransferable asAugmentableTransferable(Transferable transferable)
  {
    if (transferable instanceof AugmentableTransferable)
      return (AugmentableTransferable)transferable;
    return createTransferable(transferable);
  }

  /**
   * Creates a data info holding data that is already at hand.
   * @param flavor the flavor of the data
   * @param data the data, handed out in every fetch mode
   * @param rank the suitability rank
   * @param metadata the metadata, kept as given, or null for none
   */
  public static TransferDataInfo createDataInfo(final DataFlavor flavor, final Object data,
                                                final float rank, final Map metadata)
  {
    return new TransferDataInfo()
      {
        public DataFlavor getDataFlavor()
        {
          return flavor;
        }

        public Object getData(FetchMode mode, boolean asReference)
        {
          return data;
        }

        public float getSuitabilityRank()
        {
          return rank;
        }

        @Override
        public Object getMetadata(Object key)
        {
          return metadata == null ? null : metadata.get(key);
        }
      };
  }

  /**
   * Creates a flavor for objects of a class passed within this JVM.
   * @param type the class of the objects
   * @param loader the class loader that loads the class
   */
  public static DataFlavor createLocalJvmFlavor(Class<?> type, ClassLoader loader)
  {
    try
    {
      return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" +
                            type.getName() + "\"", null, loader);
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Returns the data of a flavor, or null if the transferable has none or can
   * not give it.
   * @param transferable the transferable
   * @param flavor the flavor
   */
  public static Object getDataIfAvailable(Transferable transferable, DataFlavor flavor)
  {
    if (!transferable.isDataFlavorSupported(flavor))
      return null;
    try
    {
      return transferable.getTransferData(flavor);
    }
    catch (UnsupportedFlavorException e)
    {
      return null;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Returns the best-ranked data of a flavor fetched in a mode, if it is of a
   * type; else null.
   * @param transferable the transferable
   * @param flavor the flavor
   * @param type the type the data must have
   * @param mode the fetch mode
   */
  public static Object getDataIfAvailable(Transferable transferable, DataFlavor flavor,
                                          Class<?> type, FetchMode mode)
  {
    Object data;
    ExtendedTransferable extended = ExtendedTransferable.getExtendedTransferable(transferable);
    if (extended != null)
    {
      List<TransferDataInfo> infos = extended.getDataInfos(flavor);
      try
      {
        data = infos.isEmpty() ? null : infos.get(0).getData(mode, false);
      }
      catch (IOException e)
      {
        data = null;
      }
    }
    else
    {
      data = mode == FetchMode.STANDARD ? getDataIfAvailable(transferable, flavor) : null;
    }
    return type.isInstance(data) ? data : null;
  }

  /**
   * Makes up a description of a flavor: its human presentable name, or the
   * short name of its class.
   * @param flavor the flavor
   */
  public static String inventDescription(DataFlavor flavor)
  {
    String name = flavor.getHumanPresentableName();
    if (name != null && name.length() > 0)
      return name;
    return flavor.getRepresentationClass().getSimpleName();
  }

  /**
   * Returns the rank just below a rank.
   * @param rank a rank
   */
  public static float lowerRank(float rank)
  {
    return Math.nextDown(rank);
  }
}
