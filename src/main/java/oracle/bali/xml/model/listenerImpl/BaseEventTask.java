/*
 * Dispatches one XmlModelEvent to each listener in a list by calling the callback chosen by a
 * short event-type code, skipping any listener that is also in a suppressed list. A failure in one
 * listener is logged as a warning and does not stop delivery to the rest.
 */
package oracle.bali.xml.model.listenerImpl;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;

/**
 * A BaseEventTask is the base class for two other classes,
 * {@link ListenerSetChangedTask} and {@link EventDeliveryTask}.
 * It provides a protected constructor for subclasses, and a helper
 * method to dispatch a provided event to a set of listeners.
 */
public abstract class BaseEventTask {
  protected BaseEventTask() {
  }
  
  protected final void deliverEventHelper(List<XmlModelListener> listeners, 
                                    XmlModelEvent event, short eventType) {
    // Passing the shared empty list as the suppressed list means no listener is skipped.
    deliverEventHelper(listeners, _EMPTY_LISTENER_LIST, event, eventType);
  }

  protected final void deliverEventHelper(List<XmlModelListener> listeners, 
                                          List<XmlModelListener> suppressedListeners, 
                                          XmlModelEvent event, 
                                          short eventType) {
    for (XmlModelListener listener : listeners) {
      try {
        // The contains check is a linear scan of the suppressed list for each listener.
        if (!suppressedListeners.contains(listener)) {
          switch (eventType) {
          case LISTENER_ATTACHED:
            listener.listenerAttached(event);
            break;
          case LISTENER_DETACHED:
            listener.listenerDetached(event);
            break;
          case MODEL_CHANGED:
            listener.modelChanged(event);
            break;
          case NO_CHANGE:
            listener.noChange(event);
            break;
          case INVALIDATE:
            listener.invalidate(event);
            break;
          default:
            // This exception is caught by the Throwable handler below, so an invalid eventType is
            // logged once per unsuppressed listener rather than propagated to the caller.
            throw (new IllegalStateException("Invalid XmlModel Message Type: " +
              " " + eventType));
          }
        }
      } catch (ThreadDeath e) {
        // ThreadDeath is rethrown so that stopping the thread is not swallowed by the catch-all
        // below.
        throw e;
      } catch (Throwable t) {
        LOGGER.log(Level.WARNING, "Unexpected throwable while delivering XmlModelEvent",
                 t);
      }
    }
  }
  
  /**
   * These codes select the callback in the switch and must stay distinct.
   */
  protected static final short LISTENER_ATTACHED = 0;
  protected static final short LISTENER_DETACHED = 1;
  protected static final short INVALIDATE = 2;
  protected static final short MODEL_CHANGED = 3;
  protected static final short NO_CHANGE = 4;
  
  protected static final Logger LOGGER = Logger.getLogger("oracle.bali.xml.model");
  protected static final List<XmlModelListener> _EMPTY_LISTENER_LIST = Collections.emptyList();
}
