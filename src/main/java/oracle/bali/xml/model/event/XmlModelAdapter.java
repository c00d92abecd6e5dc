package oracle.bali.xml.model.event;

import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;

/**
 * This is an adapter for {@link XmlModelListener XmlModelListener}. Subclasses 
 * should override only the methods that are of interest.
 *
 */
public class XmlModelAdapter implements XmlModelListener
{
  /**
   * Indicates that a listener for changes to the model has been attached.
   * @param xme the event.
   */
  public void listenerAttached
    (
      XmlModelEvent xme
    )
  {
  }
    
  /** 
   * Indicates that the model's DOM tree is no longer valid.
   * 
   * @param xme the xml event.
   */
  public void invalidate
    (
      XmlModelEvent xme
    )
  {
  }
    
  /**
   * Indicates that portions of the DOM tree have changed.
   * 
   * @param xme the event.
   */
  public void modelChanged
    (
      XmlModelEvent xme
    )
  {
  }
    
  /**
   * Indicates that the model was reparsed but the contents have not 
   * changed.
   * 
   * @param xme the xml event.
   */
  public void noChange
    (
      XmlModelEvent xme
    )
  {    
  }
    
  /** 
   * Indicates that a listener for changes to the model has been detached.
   * 
   * @param xme the event.
   */
  public void listenerDetached
    (
      XmlModelEvent xme
    )
  {
  }
}
