package oracle.bali.xml.share;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps a list of listeners that may safely be changed while it is being
 * iterated: the list is copied on each change, and <code>iterator()</code>
 * walks the snapshot taken when it was called.  Listeners added or removed
 * during a delivery therefore do not affect that delivery.
 */
public class SafeListenerManager
{
  public SafeListenerManager()
  {
  }

  /**
   * Adds a listener.  The same listener may be added more than once, and is
   * then delivered to once per registration.
   *
   * @param listener the listener to add; must not be null
   */
  public synchronized void addListener(Object listener)
  {
    // Rejecting null here means iterators never yield null.
    if (listener == null)
    {
      throw new IllegalArgumentException("null listener");
    }

    // Changes hold the lock so that two concurrent changes cannot copy the same array and lose one
    // update.
    int count = _listeners.length;
    Object[] newListeners = Arrays.copyOf(_listeners, count + 1);
    newListeners[count] = listener;
    // The new array is published only when complete, so lock-free readers see either the old array
    // or the full new one.
    _listeners = newListeners;
  }

  /**
   * Removes one registration of a listener; a listener that is not
   * registered is logged as a likely mistake.
   *
   * @param listener the listener to remove
   */
  public void removeListener(Object listener)
  {
    removeListener(listener, true);
  }

  /**
   * Removes one registration of a listener.
   *
   * @param listener the listener to remove
   * @param warnIfMissing if true, removing a listener that is not registered
   *   is logged as a warning; if false it is silently ignored
   */
  public synchronized void removeListener(
    Object  listener,
    boolean warnIfMissing)
  {
    Object[] listeners = _listeners;
    int count = listeners.length;

    // the last registration is removed first, as in the Swing listener lists
    for (int i = count - 1; i >= 0; i--)
    {
      // A match is by identity or by equals.
      if ((listeners[i] == listener) ||
          ((listener != null) && listener.equals(listeners[i])))
      {
        // For example, with count 3 and i 1, elements 0 and 2 move to positions 0 and 1.
        Object[] newListeners = new Object[count - 1];
        System.arraycopy(listeners, 0, newListeners, 0, i);
        System.arraycopy(listeners, i + 1, newListeners, i, count - i - 1);
        _listeners = newListeners;

        return;
      }
    }

    if (warnIfMissing && _LOGGER.isLoggable(Level.WARNING))
    {
      _LOGGER.log(Level.WARNING, "Removing listener {0} which is not registered",
                  listener);
    }
  }

  /**
   * Returns true if no listeners are registered.
   */
  public boolean isEmpty()
  {
    return _listeners.length == 0;
  }

  /**
   * Returns an iterator over the listeners registered at the time of this
   * call.  The iterator does not support removal.
   */
  public Iterator iterator()
  {
    // Wrapping the array without copying is enough, because a published array is never changed.
    return Collections.unmodifiableList(Arrays.asList(_listeners)).iterator();
  }

  // copy-on-write: the array is replaced, never changed, so readers need no lock
  private volatile Object[] _listeners = _EMPTY;

  private static final Object[] _EMPTY = new Object[0];

  private static final Logger _LOGGER =
    Logger.getLogger(SafeListenerManager.class.getName());
}
