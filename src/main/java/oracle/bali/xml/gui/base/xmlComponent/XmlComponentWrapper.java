package oracle.bali.xml.gui.base.xmlComponent;

import java.awt.Component;

/**
 * The host side of an XML component: it holds the XmlComponentModel
 * linking a Swing component to its node of the document, and the component
 * the user edits.  An XmlComponentPropertyEditor calls it back when the
 * user changed the component.
 */
public interface XmlComponentWrapper
{
  /**
   * Returns the model linking the component to its node.
   */
  public XmlComponentModel getXmlComponentModel();

  /**
   * Returns the component the user edits, or null before it is made.
   */
  public Component getXmlWrappedComponent();

  /**
   * Writes the component's value into the document through the model.
   */
  public void updateModelFromXmlComponent();

  /**
   * Updates the components of the nodes below this one after it changed.
   */
  public void updateChildXmlComponents();

  /**
   * Whether the editor should follow the user's choices in its combo box
   * (and update the document on each one).
   */
  public boolean addFocusTracker();
}
