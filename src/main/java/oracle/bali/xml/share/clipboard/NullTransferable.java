package oracle.bali.xml.share.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Trivial transferable that supports no flavors.  It is immutable.
 * This class cannot be subclassed.
 *
 */
public final class NullTransferable implements Transferable
{
  /**
   * The debug name is used only by toString; may be null.
   */
  public NullTransferable(String debugName)
  {
    // Null is allowed; toString then shows "NullTransferable(null)".
    _debugName = debugName;
  }

  // --------------------------------------------------------------------

  /** Always throws UnsupportedFlavorException */
  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException
  {
    // An instance supports no flavor, so every request fails; isDataFlavorSupported returns false
    // to match.
    throw new UnsupportedFlavorException(flavor);
  }

  /** @return a zero length array */
  public DataFlavor[] getTransferDataFlavors()
  {
    // The shared empty array is safe to return because a zero-length array has no elements that
    // could be changed.
    return _EMPTY_ARRAY;
  }

  /** @return false */
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return false;
  }

  // --------------------------------------------------------------------

  public String toString()
  {
    return "NullTransferable(" + _debugName + ")";
  }

  // --------------------------------------------------------------------

  private final String _debugName;

  // --------------------------------------------------------------------

  private static final DataFlavor[] _EMPTY_ARRAY = new DataFlavor[0];
}
