package oracle.bali.xml.gui.base.xmlComponent;

import java.awt.Component;
import java.awt.event.FocusListener;

/**
 * A property editor that gives the Swing component editing one node of
 * the document (an attribute or a simple element), kept in step with the
 * node through its XmlComponentWrapper.
 */
public interface XmlComponentPropertyEditor
{
  /**
   * Returns the component, showing the editor's current value.
   */
  public Component getXmlComponent();

  /**
   * Shows the editor's value in the component.
   */
  public void updateXmlComponentFromPropertyValue();

  /**
   * Sets the editor's value from the component.
   */
  public void updatePropertyValueFromXmlComponent();

  /**
   * Returns the wrapper, or null before it is set.
   */
  public XmlComponentWrapper getXmlComponentWrapper();

  /**
   * Sets the wrapper.
   *
   * @return this editor
   */
  public XmlComponentPropertyEditor setXmlComponentWrapper(XmlComponentWrapper wrapper);

  /**
   * Adds a focus listener to the child components the editor makes, if
   * any.
   */
  public void addChildFocusListener(FocusListener listener);

  /**
   * Removes a focus listener added with addChildFocusListener.
   */
  public void removeChildFocusListener(FocusListener listener);

  /**
   * Returns how the host should lay out the component, or null for no
   * particular layout.
   */
  public XmlComponentLayoutOption getXmlComponentLayoutOption();

  /**
   * Whether the document should be updated from the editor's value.
   */
  public boolean updatePropertyValue();

  /**
   * Enables or disables the component.
   *
   * @return this editor
   */
  public XmlComponentPropertyEditor setEnabled(boolean enabled);

  /**
   * Releases the editor.
   */
  public void dispose();
}
