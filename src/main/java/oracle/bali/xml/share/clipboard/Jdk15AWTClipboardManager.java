package oracle.bali.xml.share.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;
import oracle.javatools.datatransfer.TransferUtils;

/**
 * <p>Uses the JDK 1.5+ <code>FlavorListener</code>, <code>FlavorEvent</code>
 * and Clipboard.addFlavorListener methods to implement the clipboard
 * APIs without polling.</p>
 * <p>This implementation uses <code>Clipboard.addFlavorListener</code>
 * and <code>Clipboard.removeFlavorListener</code> to find out when the
 * clipboard contents change; it attaches itself only while the application
 * is active and flavor listeners are attached.  The most recently fetched
 * or set contents are cached in a SoftReference.</p>
 * <p>When the clipboard notifies us of a flavor change that we did not
 * cause ourselves, the cached contents are discarded and our own flavor
 * listeners are notified.  See also <code>flavorsChanged</code>.</p>
 */
class Jdk15AWTClipboardManager extends AWTClipboardManager
                     implements FlavorListener
{
  /** @inheritDoc */
  public Transferable getContents()
  {
    // When the clipboard already carries an ExtendedTransferable, it is returned directly and
    // neither read from nor stored in the cache.
    final DataFlavor etFlavor = ExtendedTransferable.FLAVOR_EXTENDED_TRANSFERABLE;

    // If the clipboard has an ExtendedTransferable, we simply use that.
    if (_clipboard.isDataFlavorAvailable(etFlavor))
    {
      try
      {
        return (Transferable) _clipboard.getData(etFlavor);
      }
      catch (Exception e)
      {
        // Any failure here, including an unsupported flavor after a race with another owner, is
        // only logged, and the normal cached or lazy path answers instead.
        _LOGGER.warning("ExtendedTransferable flavor was available but " +
                        "getData failed; falling back to regular path.");
        // fall through
      }
    }

    // The lock is held only around cache access, not around the clipboard round-trip, so two
    // racing callers may each build a transferable and the last one stored wins.
    synchronized (this)
    {
      // Reuse the cached transferable if it hasn't been collected yet
      if (_cachedRef != null && _listenerAttached)
      {
        Transferable cachedTrans = _cachedRef.get();
        if (cachedTrans != null)
        {
          return cachedTrans;
        }
      }
    }

    // Never null: an empty clipboard yields EMPTY_CONTENTS, which is then cached like any other
    // result.
    final Transferable trans = _getContentsImpl();
    // Stash in a softref so that it can be reused until the clipboard
    // changes or the GC clears it
    synchronized (this)
    {
      _cachedRef = new SoftReference(trans);
    }
    return trans;
  }

  // --------------------------------------------------------------------

  /** @inheritDoc */
  public synchronized void setContents (Transferable newContents)
  {
    _LOGGER.log (Level.FINER, "setContents to {0}", newContents);
    // Cache the new contents so that an immediately following getContents
    // call returns them
    _cachedRef = new SoftReference(newContents);
    // The flag suppresses the flavorsChanged callback if the clipboard fires it synchronously on
    // this thread; otherwise that callback would discard the cache that was just set.
    _inSetContents = true;
    try
    {
      // A null owner means this manager is not told when another application takes the clipboard;
      // it learns of that only through flavorsChanged while attached.
      _clipboard.setContents (newContents, null);
    }
    finally
    {
      _inSetContents = false;
    }
    // Listeners are notified once here, even if the flavors are unchanged, because the matching
    // clipboard event was suppressed.
    notifyFlavorListeners();
  }

  // --------------------------------------------------------------------

  /**
   * Called by the clipboard when its flavors change.  Unless the change
   * was caused by our own setContents call, the cached contents are
   * discarded and our flavor listeners are notified.
   */
  public void flavorsChanged(FlavorEvent e)
  {
    // This method is not synchronized and reads the flag without the lock, so a callback delivered
    // on another thread during setContents may still clear the cache.
    if (!_inSetContents)
    {
      // Clearing the reference forces the next getContents to rebuild from the clipboard's current
      // flavors.
      _cachedRef = null;
      notifyFlavorListeners();
    }
  }

  // --------------------------------------------------------------------

  public void setClipboard (Clipboard clipboard)
  {
    // Only later calls use the new clipboard; a flavor listener already added to the old clipboard
    // is not moved to it.
    _clipboard = clipboard;
  }

  // --------------------------------------------------------------------

  /** Called when the flavor listeners transition between attached/detached. */
  protected void areFlavorListenersAttachedChanged()
  {
    super.areFlavorListenersAttachedChanged();

    // Add or remove ourselves as a clipboard listener so that we are not
    // left attached to the clipboard when nobody is listening to us.
    _attachOrDetachIfNeeded();
  }

  // --------------------------------------------------------------------

  protected void applicationActiveChanged()
  {
    super.applicationActiveChanged();

    // If we have just attached to the clipboard, its contents may have
    // changed while we weren't listening, so notify our listeners.
    boolean eventNow = _attachOrDetachIfNeeded();
    // True only on a detached-to-attached transition, because flavor changes made while detached
    // were never reported.
    if (eventNow)
    {
      notifyFlavorListeners();
    }
  }

  // --------------------------------------------------------------------

  /**
   * If we're currently attached to the Clipboard but no longer should
   * be, detach ourselves, and if we're currently detached from the
   * Clipboard but should be attached, attach ourselves.  We should be
   * attached only while the application is active and flavor listeners
   * are attached to this manager.
   * Returns true only if we have just been attached.
   */
  private synchronized boolean _attachOrDetachIfNeeded()
  {
    boolean shouldBeAttached = isApplicationActive() &&
                               areFlavorListenersAttached();
    // The attached flag makes repeated calls idempotent, so the listener is never added twice or
    // removed when absent.
    if (shouldBeAttached != _listenerAttached)
    {
      if (_LOGGER.isLoggable(Level.FINER))
      {
        _LOGGER.log(Level.FINER, "Clipboard manager attach/detach occuring; " +
                                 "attaching={0}",
                    shouldBeAttached);
      }
      if (shouldBeAttached)
      {
        _clipboard.addFlavorListener(this);
        _cachedRef = null;
      }
      else
      {
        _clipboard.removeFlavorListener(this);
      }
      _listenerAttached = shouldBeAttached;
      // A detach also goes through here and returns false, so detaching never triggers a
      // notification.
      return _listenerAttached;
    }
    else
    {
      return false;
    }
  }

  // ---------------------------------------------------------------------

  private Transferable _getContentsImpl()
  {
    DataFlavor[] flavors = _clipboard.getAvailableDataFlavors();

    // A null or empty flavor array must be handled here because LazyClipboardTransferable reads
    // flavors[0].
    if (flavors == null || flavors.length == 0)
    {
      _LOGGER.finer("getContents found no flavors");
      // Never return null, so that callers don't need null checks
      return EMPTY_CONTENTS;
    }
    else
    {
      if (_LOGGER.isLoggable(Level.FINER))
      {
        _LOGGER.log(Level.FINER, "getContents found data; flavors={0}",
                    Arrays.asList(flavors));
      }

      // The transferable is cheap to create; the actual data is
      // fetched lazily from the clipboard
      return new LazyClipboardTransferable(flavors);
    }
  }

  // ---------------------------------------------------------------------

  /**
   * Transferable over the flavors available on the clipboard; each
   * flavor has a single data info which fetches its data from the
   * clipboard on demand.
   */
  private static class LazyClipboardTransferable
    extends ExtendedTransferable
  {
    public LazyClipboardTransferable(DataFlavor[] flavors)
    {
      // The description comes from the first flavor only; the array must be non-empty.
      _desc = TransferUtils.inventDescription(flavors[0]);
      // Insertion order is kept so that getOrderedFlavorIterator follows the clipboard's own
      // flavor order.
      Map m = new LinkedHashMap(flavors.length);

      // Flavors are ranked in the order the clipboard reports them
      float rank = 1.0f;
      for (DataFlavor f : flavors)
      {
        TransferDataInfo dataInfo = new LazyClipboardTDI(f, rank);
        m.put(f, Collections.singletonList(dataInfo));
        // Each later flavor gets a lower rank than the one before it, so earlier flavors are
        // treated as more suitable.
        rank = TransferUtils.lowerRank(rank);
      }
      // The map cannot be modified after construction, so the ordered iterator and lookups stay
      // consistent.
      m = Collections.unmodifiableMap(m);
      _flavorToData = m;
    }

    public List getDataInfos (DataFlavor d)
    {
      List ret = (List) _flavorToData.get (d);
      // Unknown flavors yield an empty list rather than null.
      return ret != null ? ret : Collections.EMPTY_LIST;
    }

    public Iterator getOrderedFlavorIterator()
    {
      return _flavorToData.keySet().iterator();
    }

    public String getShortDescription()
    {
      return _desc;
    }

    public String getMediumDescription()
    {
      return getShortDescription();
    }

    protected int getFlavorCount()
    {
      return _flavorToData.size();
    }

    protected boolean isFlavorSupported(DataFlavor flavor)
    {
      return _flavorToData.containsKey(flavor);
    }

    private final Map<DataFlavor, List<TransferDataInfo>> _flavorToData;
    private final String _desc;
  }

  // ---------------------------------------------------------------------

  /**
   * Goes straight to the Clipboard to obtain the actual data.
   */
  private static class LazyClipboardTDI
    extends TransferDataInfo
  {
    public LazyClipboardTDI(DataFlavor flavor, float rank)
    {
      super();
      _flavor = flavor;
      _rank = rank;
    }

    public DataFlavor getDataFlavor()
    {
      return _flavor;
    }

    /**
     * Only STANDARD fetches reach the clipboard; any other mode returns null. The data is read at
     * call time, so it reflects the current clipboard, which may have changed since the flavors
     * were captured.
     */
    public synchronized Object getData(FetchMode mode, boolean asReference)
    {
      if (mode == FetchMode.STANDARD)
      {
        Object data;
        try
        {
          data= _clipboard.getData(_flavor);
        }
        catch (Exception e)
        {
          // Failures such as an unsupported flavor or a busy clipboard are reported as null data
          // instead of being thrown.
          data = null;
        }
        return data;
      }
      return null;
    }

    public float getSuitabilityRank()
    {
      return _rank;
    }

    private final DataFlavor _flavor;
    private final float _rank;
  }

  // ------------------------------------------------------------------------------

  // The Clipboard in use (by default, Toolkit's system clipboard)
  private static Clipboard _clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  // True while we are attached to the clipboard as a FlavorListener
  private boolean _listenerAttached = false;

  // --------------------------------------------------------------------

  // The most recently fetched or set clipboard contents, so that each
  // getContents call doesn't need a round-trip to the clipboard.
  private Reference<Transferable> _cachedRef;

  // ---------------------------------------------------------------------

  // True while our own setContents call is in progress, so that flavor
  // changes caused by it are not treated as external changes.
  private boolean _inSetContents = false;

  // ---------------------------------------------------------------------

  private static final Logger _LOGGER = Logger.getLogger(
    Jdk15AWTClipboardManager.class.getName());
}
