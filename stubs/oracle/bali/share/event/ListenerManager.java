package oracle.bali.share.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;

/**
 * Keeps a list of listeners that may change while events are delivered.
 * Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public class ListenerManager
{
  /**
   * Creates an empty manager.
   */
  public ListenerManager()
  {
  }

  /**
   * Adds a listener.
   * @param listener the listener
   */
  public synchronized void addListener(EventListener listener)
  {
    ArrayList<EventListener> copy = new ArrayList<EventListener>(_listeners);
    copy.add(listener);
    _listeners = copy;
  }

  /**
   * Removes a listener.
   * @param listener the listener
   */
  public synchronized void removeListener(EventListener listener)
  {
    ArrayList<EventListener> copy = new ArrayList<EventListener>(_listeners);
    copy.remove(listener);
    _listeners = copy;
  }

  /**
   * Returns the listeners registered now, or null if there are none. Later
   * changes do not affect the enumeration.
   */
  public Enumeration getListeners()
  {
    ArrayList<EventListener> listeners = _listeners;
    return listeners.isEmpty() ? null : Collections.enumeration(listeners);
  }

  // replaced, never changed, so readers need no lock
  private volatile ArrayList<EventListener> _listeners = new ArrayList<EventListener>();
}
