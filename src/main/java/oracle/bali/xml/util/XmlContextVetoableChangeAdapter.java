package oracle.bali.xml.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Generally, the VetoableChangeAdapter class can be used
 * on any VetoableChangeListener that works with a  
 * ContextualPropertyChangeEvent.  This class exists for
 * listeners that are restricted to working with XmlContexts
 *
 */
public abstract class XmlContextVetoableChangeAdapter implements VetoableChangeListener
{
  ///////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////

  /**
   * Listener method extracts the Context, Node, Property Name, Old Value, and
   * New Value from a ContextualPropertyChangeEvent, then calls an inner
   * vetoableChange method that uses those values in place of the 
   * PropertyChangeEvent itself
   */
  @Override
  public final void vetoableChange(PropertyChangeEvent evt)
  throws PropertyVetoException
  {
    // Only ContextualPropertyChangeEvent carries the XmlContext, so any other event type is
    // rejected with an exception instead of being passed on.
    if (evt instanceof ContextualPropertyChangeEvent)
    {
      ContextualPropertyChangeEvent cpce = (ContextualPropertyChangeEvent)evt;
      XmlContext xmlContext = cpce.getContext();
      // Note that node can be null
      Node dom = (evt.getSource() instanceof Node) ? (Node)evt.getSource() : null;
      String attribute = evt.getPropertyName();
      Object oldValue = evt.getOldValue();
      Object newValue = evt.getNewValue();
      vetoableChange(xmlContext, dom, attribute, oldValue, newValue);
    }
    else
    {
      // This runtime exception is not a PropertyVetoException, so a caller that catches only
      // vetoes will not catch it.
      throw new IllegalArgumentException("XmlContextVetoableChangeAdapter " +
                                         "should be used with a " +
                                         "ContextualPropertyChangeEvent");
    }
  }

  /**
   * Subclasses override this method instead of the vetoableChange(evt)
   * method.  This method will be called with the information derived
   * from the property change event. 
   */
  protected abstract void vetoableChange(XmlContext xmlContext,
                                         Node dom,
                                         String thisPropertyName,
                                         Object oldValue,
                                         Object newValue)
  throws PropertyVetoException;
}
