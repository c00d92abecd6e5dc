package oracle.bali.xml.model.listenerImpl;

import java.util.List;

import oracle.bali.xml.model.XmlModelListener;

/**
 * An EventDeliveryTask is submitted to an XmlModelListenerManager for
 * execution.  The task's {@link #execute(List, List, List)} method will be
 * called while the parent AbstractModel's read lock is held.
 * 
 * During execution of the {@code execute()} method, it is guaranteed that no
 * changes will occur to the list of attached listeners.  Any changes to the
 * list of listeners resulting from the {@code execute()} method will not be
 * reported; the EventDeliveryTask is responsible for accounting any
 * modifications.
 */
abstract public class EventDeliveryTask extends BaseEventTask {
  /**
   * Executes the EventDeliveryTask.
   * @param attachedListeners An unmodifiable List of attached listeners
   * @param pendingAddListeners The list of listeners pending to be added
   * during the invocation of {@code execute()}.  As these listeners should
   * not receive notifications of events that occur earlier than the point
   * when they were assigned, these listeners will not receive the events
   * which prompt the {@code execute()} method; appropriate listener actions
   * will have to be taken to send the notifications manually to them after
   * their proper registration.
   * @param pendingRemoveListeners As with {@code pendingAddListeners}, the
   * listeners in this list will be considered detached immediately after the
   * conclusion of the {@code execute()} method, but the {@code execute()}
   * method is still permitted during its execution to send events to them.
   */
  public abstract void execute(List<XmlModelListener> attachedListeners, 
                               List<XmlModelListener> pendingAddListeners, 
                               List<XmlModelListener> pendingRemoveListeners);

  /**
   * Subclasses supply execute; the manager calls it with the listener lock held and event delivery
   * marked as nested.
   */
  protected EventDeliveryTask() {
  }
}
