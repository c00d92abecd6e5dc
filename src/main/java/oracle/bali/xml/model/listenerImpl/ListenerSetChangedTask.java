package oracle.bali.xml.model.listenerImpl;

import java.util.List;

import oracle.bali.xml.model.XmlModelListener;

/**
 * A ListenerSetChangedTask is submitted to an XmlModelListenerManager for
 * immediate execution whenever the set of attached listeners changes.  The
 * ListenerSetChangedTask's {@link #execute(List, List)} method will be
 * called while the listener lock is held.
 * 
 * Because of this, implementations of the {@code execute()} method must be
 * extremely careful to avoid acquiring any additional locks, as this could
 * lead to a deadlock.
 */
public abstract class ListenerSetChangedTask extends BaseEventTask {
  /**
   * Executes the ListenerSetChangedTask.
   * @param newlyAttachedListeners The List of newly attached listeners
   * @param newlyDetachedListeners The List of newly detached listeners
   */
  public abstract void execute(List<XmlModelListener> newlyAttachedListeners, 
                               List<XmlModelListener> newlyDetachedListeners);

  /**
   * Implementations run while the listener lock is held and while delivery is counted as nested,
   * so a listener change made here is deferred as pending.
   */
  protected ListenerSetChangedTask() {
  }
}
