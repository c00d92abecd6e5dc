package oracle.bali.xml.share.clipboard;

import java.awt.datatransfer.Transferable;

/**
 * Manages contents in memory; may be used if the AWT clipboard
 * doesn't work or isn't available.
 */
public final class StandaloneClipboardManager
  extends ClipboardManager
{
  /**
   * @inheritDoc
   *
   * <p>The contents returned from this method are always the last contents
   * that were put on the clipboard.</p>
   */
  public synchronized Transferable getContents()
  {
    return _contents;
  }
  
  // --------------------------------------------------------------------

  public synchronized void setContents(Transferable newContents)
  {
    if (newContents == null)
    {
      newContents = EMPTY_CONTENTS;
    }
    
    // Setting the same instance again is a no-op; a new instance notifies listeners only if the
    // flavor set changed.
    if (newContents != _contents)
    {
      Transferable oldContents = _contents;
      _contents = newContents;
      // oldContents cannot be null here because _contents is never null.
      if (areDifferent(oldContents.getTransferDataFlavors(),
                       _contents.getTransferDataFlavors()))
      {
        notifyFlavorListeners();
      }
    }
  }
  
  // --------------------------------------------------------------------


  // Transferable held by this clipboard manager
  private Transferable _contents = StandaloneClipboardManager.EMPTY_CONTENTS;
}
