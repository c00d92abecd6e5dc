package oracle.bali.xml.share.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.logging.Level;

import oracle.javatools.datatransfer.ExtendedTransferable;

/**
 * Implements the Clipboard API by polling the system clipboard on a
 * separate thread while the application is active, flavor listeners
 * are attached and we don't own the clipboard.  This can be expensive
 * if the system clipboard is slow.
 */
class PollingClipboardManager
  extends AWTClipboardManager
{
  /**
   * @inheritDoc
   *
   * <p>If no contents are cached, this makes a round-trip to the
   * underlying system clipboard, which may be slow.</p>
   */
  public synchronized Transferable getContents()
  {
    // A cache hit skips the clipboard entirely; an entry is lost only when the soft reference is
    // cleared or a new value replaces it.
    Transferable contents = _cached();
    if (contents == null)
    {
      long before = System.currentTimeMillis();
      contents = _getContentsDirectly();
      long after = System.currentTimeMillis();
      if (getLogger().isLoggable(Level.FINER))
        getLogger().log(Level.FINER,
                        "Foreground clipboard poll in {0} ms",
                        after - before);
      // A slow foreground fetch also refreshes the cache and may notify listeners if the flavors
      // differ.
      _updateCachedContents(contents);
    }

    return contents;
  }

  // --------------------------------------------------------------------

  public void setContents(Transferable newContents)
    throws IllegalStateException
  {
    // Pass our owner instance so that we learn when we lose ownership.
    _clipboard.setContents(newContents, _owner);
    // The clipboard call runs outside the lock; lostOwnership can arrive on another thread and
    // takes the lock itself.
    getLogger().log(Level.FINER, "Set clipboard contents to {0}", newContents);
    synchronized (this)
    {
      // We own the clipboard now, so polling isn't needed.
      _setClipboardOwnership(true);

      // Ownership is set before the cache is updated, so polling is already switched off when
      // listeners are notified.
      _updateCachedContents(newContents);
    }
  }

  // --------------------------------------------------------------------

  public void setClipboard(Clipboard clipboard)
  {
    _clipboard = clipboard;
  }

  // --------------------------------------------------------------------

  protected synchronized void areFlavorListenersAttachedChanged()
  {
    super.areFlavorListenersAttachedChanged();
    _potentiallySwitchState();
  }

  // --------------------------------------------------------------------

  protected synchronized void applicationActiveChanged()
  {
    super.applicationActiveChanged();
    _potentiallySwitchState();
  }

  // --------------------------------------------------------------------

  /*
   * Should our clipboard manager currently be polling?  Calculated as
   * (not in ownership mode && is app active && anybody listening).
   */
  private synchronized boolean _shouldBePolling()
  {
    return (!_ownsClipboard) && isApplicationActive() &&
      areFlavorListenersAttached();
  }

  // --------------------------------------------------------------------

  private synchronized void _potentiallySwitchState()
  {
    boolean shouldPoll = _shouldBePolling();
    if (shouldPoll)
    {
      // Only the first transition starts a thread; later Disabled-to-Polling switches only change
      // the state, and the same thread, which never exits, resumes polling.
      if (_state == _INITIAL_STATE)
        _transitionInitialToPolling();
      else if (_state == _DISABLED_STATE)
        _transitionDisabledToPolling();
    }
    else
    {
      // Polling never goes back to the initial state, so at most one Poller thread is ever
      // created.
      if (_state == _POLLING_STATE)
        _transitionPollingToDisabled();
    }
  }

  // --------------------------------------------------------------------

  // Locks self
  private synchronized void _setClipboardOwnership(boolean newVal)
  {
    if (newVal != _ownsClipboard)
    {
      _ownsClipboard = newVal;

      // Ownership affects whether we should be polling
      _potentiallySwitchState();
    }
  }

  // --------------------------------------------------------------------

  // Called when the state machine moves from initial -> polling.
  private synchronized void _transitionInitialToPolling()
  {
    assert _state == _INITIAL_STATE;
    _state = _POLLING_STATE;
    getLogger().finer("Transitioning from initial to polling");

    // Run as a daemon at MIN_PRIORITY
    Thread pollThread = new Thread(new Poller());
    pollThread.setName(getClass().getName());
    pollThread.setDaemon(true);
    pollThread.setPriority(Thread.MIN_PRIORITY);
    pollThread.start();

    getLogger().finer("Polling thread started");
  }

  // --------------------------------------------------------------------

  // Called when the state transitions from polling -> disabled
  private synchronized void _transitionPollingToDisabled()
  {
    assert _state == _POLLING_STATE;
    _state = _DISABLED_STATE;
    getLogger().finer("Transitioning from polling to disabled");
    // The Poller thread sees this state change and stops polling
  }

  // --------------------------------------------------------------------

  // Called when the state transitions from disabled -> polling.
  private synchronized void _transitionDisabledToPolling()
  {
    assert _state == _DISABLED_STATE;
    _state = _POLLING_STATE;
    getLogger().finer("Transitioning from disabled to polling");
  }

  // --------------------------------------------------------------------

  // Fetches the contents from the clipboard.  If an exception is thrown,
  // UNKNOWN_CONTENTS is returned instead.
  private Transferable _getContentsDirectly()
  {
    try
    {
      // Passing this manager as the requestor has no effect on ownership; ownership is tracked
      // only through _owner.
      Transferable contents = _clipboard.getContents(this);
      if (contents == null)
      {
        contents = EMPTY_CONTENTS;
      }
      getLogger().log(Level.FINER, "Fetched clipboard contents: {0}", contents);
      // Prefer the ExtendedTransferable form if there is one
      ExtendedTransferable extended =
        ExtendedTransferable.getExtendedTransferable(contents);
      if (extended != null)
        contents = extended;
      return contents;
    }
    catch (IllegalStateException e)
    {
      getLogger().log(Level.FINER, "Got IllegalStateException " +
                                         "fetching clipboard contents!", e);
      return UNKNOWN_CONTENTS;
    }
    catch (ThreadDeath td)
    {
      throw td;
    }
    catch (Throwable t)
    {
      getLogger().log(Level.FINER, "Got unexpected exception " +
                                         "fetching clipboard contents!", t);
      return UNKNOWN_CONTENTS;
    }
  }

  // --------------------------------------------------------------------

  private synchronized void _updateCachedContents(Transferable newContents)
  {
    if (newContents == null)
    {
      newContents = EMPTY_CONTENTS;
    }

    Transferable cached = _cached();
    // An identity check: a fresh Transferable from each poll always replaces the cache, but
    // listeners are told only when the flavor set differs.
    if (newContents != cached)
    {
      Transferable oldContents = cached;
      _cachedContentsRef = new SoftReference(newContents);

      // A cleared soft reference counts as a change, so listeners may be notified even when the
      // flavors are actually unchanged.
      if ((oldContents == null) || areDifferent(oldContents.getTransferDataFlavors(),
                                        newContents.getTransferDataFlavors()))
      {
        notifyFlavorListeners();
      }
    }
  }

  // --------------------------------------------------------------------

  private synchronized boolean _isInPollingState()
  {
    return _state == _POLLING_STATE;
  }

  // --------------------------------------------------------------------

  private synchronized Transferable _cached()
  {
    return _cachedContentsRef == null ? null
                                      : (Transferable) _cachedContentsRef.get();
  }

  // --------------------------------------------------------------------

  // The clipboard owner associated with this clipboard manager; tells us
  // when we lose ownership of the clipboard.
  private class Owner implements ClipboardOwner
  {
    public void lostOwnership(Clipboard clipboard,
                              Transferable contents)
    {
      // Losing ownership can restart polling if the application is active and listeners are
      // attached.
      _setClipboardOwnership(false);
    }
  }

  // --------------------------------------------------------------------

  private class Poller
    implements Runnable
  {
    public void run()
    {
      synchronized (PollingClipboardManager.this)
      {
        // The thread is started only after the state has left the initial state, under the same
        // lock.
        assert _state != _INITIAL_STATE;
      }

      for (; ; )
      {
        if (_isInPollingState())
        {
          long before = System.currentTimeMillis();
          Transferable contents = _getContentsDirectly();
          long after = System.currentTimeMillis();
          long delta = after - before;

          if (getLogger().isLoggable(Level.FINER))
            getLogger().log(Level.FINER,
                            "Background clipboard poll in {0} ms",
                            delta);
          _updateCachedContents(contents);
          // Example: a 50 ms poll resets the wait to 1000 ms, while a 300 ms poll makes the wait
          // 5*300+1000 = 2500 ms.
          if (delta < _FAST_POLL_THRESHOLD)
          {
            if (_msUntilNextPoll != _MIN_MS_BETWEEN_CLIPBOARD_POLLS)
            {
              getLogger().finer("Clipboard poll time reset to minimum");
              _msUntilNextPoll = _MIN_MS_BETWEEN_CLIPBOARD_POLLS;
            }
          }
          else
          {
            // Slow polls back off in proportion to their duration
            _msUntilNextPoll = 5 * delta + _MIN_MS_BETWEEN_CLIPBOARD_POLLS;

            if (getLogger().isLoggable(Level.FINER))
              getLogger().log(Level.FINER,
                              "Clipboard poll time set to {0} ms",
                              _msUntilNextPoll);
          }
        }

        try
        {
          // The thread keeps sleeping and looping while disabled; it reacts to re-enabling only
          // when its sleep ends.
          Thread.sleep(_msUntilNextPoll);
        }
        catch (InterruptedException e)
        {
          // Ignored; simply poll again
        }
      }
    }

    private long _msUntilNextPoll = 
      _MIN_MS_BETWEEN_CLIPBOARD_POLLS;
  }

  // --------------------------------------------------------------------

  // Current state of our state machine: _INITIAL_STATE until polling
  // first starts, then alternating between _POLLING_STATE and
  // _DISABLED_STATE as listeners, application focus and clipboard
  // ownership change.
  private int _state = _INITIAL_STATE;

  // --------------------------------------------------------------------

  // True while we own the system clipboard
  private boolean _ownsClipboard = false;

  // --------------------------------------------------------------------

  // Soft reference to the most recently fetched or set contents.
  private Reference _cachedContentsRef = null;

  // --------------------------------------------------------------------

  // The clipboard in use (by default, the system clipboard)
  private Clipboard _clipboard =
    Toolkit.getDefaultToolkit().getSystemClipboard();

  // ----------------------------------------------------------------------

  // Our own ClipboardOwner instance, which is used to help us figure out
  // if we still own the clipboard.
  private final ClipboardOwner _owner = new Owner();

  // ----------------------------------------------------------------------

  // States of the polling state machine
  private static final int _INITIAL_STATE = 0;
  private static final int _POLLING_STATE = 1;
  private static final int _DISABLED_STATE = 2;

  // --------------------------------------------------------------------

  // Minimum number of milliseconds between clipboard polls; increases
  // when polls take too long
  private static final long _MIN_MS_BETWEEN_CLIPBOARD_POLLS = 1000;

  // --------------------------------------------------------------------

  // Polls faster than this (in ms) reset the poll interval to the minimum
  private static final long _FAST_POLL_THRESHOLD = 100;
}
