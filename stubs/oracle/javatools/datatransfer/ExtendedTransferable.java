package oracle.javatools.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import java.io.IOException;

import java.util.Iterator;
import java.util.List;

/**
 * A Transferable that holds, for each flavor, several ranked
 * {@link TransferDataInfo}s with metadata. As a plain Transferable it hands out
 * the best-ranked data of each flavor, and itself under
 * {@link #FLAVOR_EXTENDED_TRANSFERABLE}. Stand-in for outside code: a small
 * working replacement written from the callers in this tree.
 */
public abstract class ExtendedTransferable
  implements Transferable
{
  /**
   * The local JVM flavor under which an ExtendedTransferable hands out itself.
   */
  public static final DataFlavor FLAVOR_EXTENDED_TRANSFERABLE =
    TransferUtils.createLocalJvmFlavor(ExtendedTransferable.class,
                                       ExtendedTransferable.class.getClassLoader());

  /**
   * Returns the ExtendedTransferable a Transferable is or carries, or null.
   * @param transferable a transferable
   */
  public static ExtendedTransferable getExtendedTransferable(Transferable transferable)
  {
    if (transferable instanceof ExtendedTransferable)
      return (ExtendedTransferable)transferable;
    Object data =
      TransferUtils.getDataIfAvailable(transferable, FLAVOR_EXTENDED_TRANSFERABLE);
    return data instanceof ExtendedTransferable ? (ExtendedTransferable)data : null;
  }

  /**
   * Returns the data infos of a flavor, best-ranked first; empty if there are
   * none.
   * @param flavor the flavor
   */
  public abstract List<TransferDataInfo> getDataInfos(DataFlavor flavor);

  /**
   * Returns the flavors, most suitable first.
   */
  public abstract Iterator<DataFlavor> getOrderedFlavorIterator();

  /**
   * Returns a short description of the data, or null.
   */
  public abstract String getShortDescription();

  /**
   * Returns a medium description of the data, or null.
   */
  public abstract String getMediumDescription();

  /**
   * Returns the number of flavors.
   */
  protected abstract int getFlavorCount();

  /**
   * Returns true if there is data of a flavor.
   * @param flavor the flavor
   */
  protected abstract boolean isFlavorSupported(DataFlavor flavor);

  /**
   * Returns the flavors, most suitable first, then
   * {@link #FLAVOR_EXTENDED_TRANSFERABLE}.
   */
  public DataFlavor[] getTransferDataFlavors()
  {
    DataFlavor[] flavors = new DataFlavor[getFlavorCount() + 1];
    int i = 0;
    for (Iterator<DataFlavor> it = getOrderedFlavorIterator(); it.hasNext(); )
      flavors[i++] = it.next();
    flavors[i] = FLAVOR_EXTENDED_TRANSFERABLE;
    return flavors;
  }

  /**
   * Returns true if there is data of a flavor.
   * @param flavor the flavor
   */
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return FLAVOR_EXTENDED_TRANSFERABLE.equals(flavor) || isFlavorSupported(flavor);
  }

  /**
   * Returns the best-ranked data of a flavor, fetched in STANDARD mode, or this
   * transferable for {@link #FLAVOR_EXTENDED_TRANSFERABLE}.
   * @param flavor the flavor
   * @throws UnsupportedFlavorException if there is no data of the flavor
   * @throws IOException if the data can not be fetched
   */
  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException
  {
    if (FLAVOR_EXTENDED_TRANSFERABLE.equals(flavor))
      return this;
    List<TransferDataInfo> infos = getDataInfos(flavor);
    if (infos.isEmpty())
      throw new UnsupportedFlavorException(flavor);
    return infos.get(0).getData(FetchMode.STANDARD, false);
  }
}
