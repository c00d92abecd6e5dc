package oracle.bali.xml.model;

import java.util.EventListener;

/**
 * Listener for the events of an {@link AbstractModel}.
 * @see oracle.bali.xml.model.event.XmlModelAdapter
 */
public interface XmlModelListener
  extends EventListener
{
  /**
   * Called with the hello event when the listener is attached to a model.
   */
  public void listenerAttached(XmlModelEvent event);

  /**
   * Called with the goodbye event when the listener is detached from a model.
   */
  public void listenerDetached(XmlModelEvent event);

  /**
   * Called when the state of the model can no longer be trusted.
   */
  public void invalidate(XmlModelEvent event);

  /**
   * Called after a transaction changed the model.
   */
  public void modelChanged(XmlModelEvent event);

  /**
   * Called after a transaction that changed nothing.
   */
  public void noChange(XmlModelEvent event);
}
