package oracle.bali.xml.model;

import java.util.EventListener;

/**
 * Event listener interface to receive notification of changes
 * (mainly, to the underlying DOM tree) to a model.
 */
public interface XmlPersistentModelListener
  extends EventListener
{
  /**
   * Invoked when the XML context of the model has been created.
   * @param modelEvent An event that contains basic information needed
   * to refresh view elements.
   * @param reset true when the context is re-created after an invalidation.
   */
  void xmlContextCreated(XmlModelEvent modelEvent, boolean reset);
  
  /**
   * Invoked when a model will lose the entire underlying DOM instance.
   * Allows clients to clear all their local references to document nodes.
   * @param modelEvent the event describing the invalidation
   */
  void invalidate(XmlModelEvent modelEvent);

  /**
   * Invoked when changes to the model have been committed.
   * @param modelEvent Changes that have been committed and should be reflected in the
   * view.
   */
  void modelChanged(XmlModelEvent modelEvent);
}
