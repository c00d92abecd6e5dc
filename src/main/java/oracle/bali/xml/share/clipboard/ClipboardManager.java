package oracle.bali.xml.share.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.xml.share.SafeListenerManager;

/**
 * Holds the clipboard contents of an application and tells flavor
 * listeners when the flavors available on the clipboard change.
 * <p>
 * Subclasses decide where the contents live (in memory, on the system
 * clipboard, on another clipboard manager).  They may track whether any
 * flavor listeners are attached (<code>areFlavorListenersAttached</code>,
 * with the <code>areFlavorListenersAttachedChanged</code> hook) to watch
 * their source only while someone listens.
 */
public abstract class ClipboardManager
{
  /**
   * The contents of an empty clipboard.
   */
  public static final Transferable EMPTY_CONTENTS = new NullTransferable("EMPTY_CONTENTS");

  /**
   * The contents of a clipboard whose contents could not be read.
   */
  public static final Transferable UNKNOWN_CONTENTS = new NullTransferable("UNKNOWN_CONTENTS");

  // --------------------------------------------------------------------

  protected ClipboardManager()
  {
  }

  // --------------------------------------------------------------------

  /**
   * Returns the clipboard contents; never null (an empty clipboard gives
   * EMPTY_CONTENTS).
   */
  public abstract Transferable getContents();

  /**
   * Puts new contents on the clipboard.
   *
   * @param newContents the new contents; null empties the clipboard
   * @throws IllegalStateException if the clipboard is not available
   */
  public abstract void setContents(Transferable newContents)
    throws IllegalStateException;

  // --------------------------------------------------------------------

  /**
   * Adds a listener told, through a ChangeEvent whose source is this
   * manager, when the clipboard flavors may have changed.
   */
  public synchronized void addFlavorListener(ChangeListener listener)
  {
    // Read before adding, so the hook fires only on the step from no listeners to some.
    boolean changed = _listeners.isEmpty();

    _listeners.addListener(listener);

    if (changed)
    {
      // Runs while this manager's lock is held; overrides must not wait on threads that need it.
      areFlavorListenersAttachedChanged();
    }
  }

  /**
   * Removes a listener added with addFlavorListener.
   */
  public synchronized void removeFlavorListener(ChangeListener listener)
  {
    boolean wasEmpty = _listeners.isEmpty();

    _listeners.removeListener(listener, false);

    // Testing wasEmpty keeps a removal from an already empty set from firing the hook again.
    boolean changed = !wasEmpty && _listeners.isEmpty();

    if (changed)
    {
      areFlavorListenersAttachedChanged();
    }
  }

  // --------------------------------------------------------------------

  /**
   * Returns true if any flavor listeners are attached.
   */
  protected boolean areFlavorListenersAttached()
  {
    return !_listeners.isEmpty();
  }

  /**
   * Called after the first flavor listener was added or the last one
   * removed.  Subclasses overriding it must call the superclass.
   */
  protected void areFlavorListenersAttachedChanged()
  {
    // Checked first, so the argument array is not built when FINER logging is off.
    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "{0}: flavor listeners attached={1}",
                  new Object[] { this, areFlavorListenersAttached() });
    }
  }

  /**
   * Tells the flavor listeners that the flavors may have changed.  A failing
   * listener is logged and does not stop the others.
   */
  protected void notifyFlavorListeners()
  {
    // With no listeners no event is created.
    if (_listeners.isEmpty())
    {
      return;
    }

    // One event, with this manager as source, is shared by all listeners.
    ChangeEvent event = new ChangeEvent(this);
    Iterator listeners = _listeners.iterator();

    while (listeners.hasNext())
    {
      ChangeListener listener = (ChangeListener)listeners.next();

      try
      {
        listener.stateChanged(event);
      }
      catch (RuntimeException e)
      {
        _LOGGER.log(Level.WARNING, "Exception notifying clipboard flavor listener " + listener, e);
      }
    }
  }

  /**
   * Returns true if the two arrays do not hold the same set of flavors; the
   * order of the flavors does not matter.  Null counts as no flavors.
   */
  protected static boolean areDifferent(DataFlavor[] flavors1, DataFlavor[] flavors2)
  {
    // The same array, or two nulls, holds the same flavors.
    if (flavors1 == flavors2)
    {
      return false;
    }

    if (flavors1 == null)
    {
      // Null and an empty array both mean no flavors, so they are never different.
      flavors1 = _NO_FLAVORS;
    }

    if (flavors2 == null)
    {
      flavors2 = _NO_FLAVORS;
    }

    // Compared as sets by DataFlavor.equals, so order and repeats do not count, e.g. [A, A, B] and
    // [B, A] are not different.
    return !new HashSet<DataFlavor>(Arrays.asList(flavors1)).equals(
             new HashSet<DataFlavor>(Arrays.asList(flavors2)));
  }

  // --------------------------------------------------------------------

  private final SafeListenerManager _listeners = new SafeListenerManager();

  /**
   * Shared, since an empty array cannot be changed.
   */
  private static final DataFlavor[] _NO_FLAVORS = new DataFlavor[0];

  private static final Logger _LOGGER =
    Logger.getLogger(ClipboardManager.class.getName());
}
