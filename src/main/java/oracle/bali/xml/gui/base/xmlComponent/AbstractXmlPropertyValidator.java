package oracle.bali.xml.gui.base.xmlComponent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.util.ContextualPropertyChangeEvent;

import org.w3c.dom.Node;

/**
 * An abstract class for providing validation capabilities to an Inspector's
 * properties. It must be used with {@code ContextualPropertyChangeEvent}s.
 * 
 * @see #vetoableChange
 */
public abstract class AbstractXmlPropertyValidator
  implements VetoableChangeListener
{
  @Override
  public void vetoableChange(
    PropertyChangeEvent evt)
    throws PropertyVetoException
  {
    // A non-contextual event throws an unchecked IllegalArgumentException, which is not a veto and
    // escapes to the caller of the listener.
    if (!(evt instanceof ContextualPropertyChangeEvent))
    {
      throw new IllegalArgumentException(
        "AbstractXmlPropertyValidator should be used with a " +
        "ContextualPropertyChangeEvent");
    }
    
    ContextualPropertyChangeEvent cpce = (ContextualPropertyChangeEvent) evt;
    
    XmlContext xmlContext = cpce.getContext();
    // dom is null whenever the source is not a Node, so subclasses must accept a null dom.
    Node dom = evt.getSource() instanceof Node ? (Node) evt.getSource() :
      null;
    // The property name is passed on as the attribute name.
    String attribute = evt.getPropertyName();
    Object oldValue = evt.getOldValue();
    Object newValue = evt.getNewValue();
    
    // Any PropertyVetoException thrown by the subclass propagates unchanged to the caller.
    vetoableChange(evt, xmlContext, dom, attribute, oldValue, newValue);
  }


  /**
   * Allows you to prevent changes to a XML component's attributes by
   * throwing a {@code PropertyVetoException}.
   * 
   * @see PropertyVetoException
   * 
   * @param evt The property change event
   * @param xmlContext The context of the event
   * @param dom The DOM Node associated with this event, or null
   * @param attribute The attribute or property name which indicates a change
   *          to the DOM
   * @param oldValue The old value prior to modification
   * @param newValue The new value after modification
   * 
   * @exception PropertyVetoException
   */
  protected abstract void vetoableChange(
    PropertyChangeEvent evt,
    XmlContext xmlContext,
    Node dom,
    String attribute,
    Object oldValue,
    Object newValue)
    throws PropertyVetoException;
}
