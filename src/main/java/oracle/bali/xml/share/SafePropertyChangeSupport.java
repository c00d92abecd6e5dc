package oracle.bali.xml.share;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Property change support whose listeners may be added or removed while
 * events are being delivered, and which delivers a batch of events at once.
 * Each event is delivered to the listeners registered when the batch
 * started; a failing listener is logged and does not stop the delivery.
 */
public class SafePropertyChangeSupport
{
  /**
   * @param source the object on whose behalf events are fired
   */
  public SafePropertyChangeSupport(Object source)
  {
    // A null source is refused here, so every warning below can name the object the failed event
    // was fired for.
    if (source == null)
    {
      throw new IllegalArgumentException("null source");
    }

    _source = source;
  }

  /**
   * Adds a listener for all properties.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    _listeners.addListener(listener);
  }

  /**
   * Removes a listener added with addPropertyChangeListener.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _listeners.removeListener(listener);
  }

  /**
   * Returns true if any listeners are registered.
   */
  public boolean hasListeners()
  {
    return !_listeners.isEmpty();
  }

  /**
   * Delivers each event of the list, in order, to every listener.  Events
   * whose old and new values are equal and non-null are not delivered.
   *
   * @param events a list of PropertyChangeEvents
   */
  public void firePropertyChanges(List<PropertyChangeEvent> events)
  {
    // With no events or no listeners there is nothing to deliver, so no listener copy is made.
    if (events.isEmpty() || _listeners.isEmpty())
    {
      return;
    }

    // Copy the listeners first, so one added or removed during delivery neither joins nor leaves
    // this batch.
    List<Object> listeners = new ArrayList<Object>();

    for (Iterator itor = _listeners.iterator(); itor.hasNext(); )
    {
      listeners.add(itor.next());
    }

    for (PropertyChangeEvent event : events)
    {
      Object oldValue = event.getOldValue();

      // A null old value is always delivered, even with a null new value; only equal non-null
      // values are skipped.
      if ((oldValue != null) && oldValue.equals(event.getNewValue()))
      {
        continue;
      }

      for (Object currListener : listeners)
      {
        PropertyChangeListener listener = (PropertyChangeListener)currListener;

        try
        {
          listener.propertyChange(event);
        }
        catch (RuntimeException e)
        {
          // Only RuntimeExceptions are caught; an Error from a listener ends delivery of the whole
          // batch.
          _LOGGER.log(Level.WARNING, "Exception delivering " + event + " from " + _source +
                      " to " + listener, e);
        }
      }
    }
  }

  private final Object _source;
  private final SafeListenerManager _listeners = new SafeListenerManager();

  private static final Logger _LOGGER =
    Logger.getLogger(SafePropertyChangeSupport.class.getName());
}
