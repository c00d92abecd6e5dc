package oracle.bali.xml.gui.base.xmlComponent;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import oracle.bali.xml.model.metadata.ContextualPropertyEditor;
import oracle.bali.xml.model.metadata.PropertyEditorContext;

public abstract class AbstractXmlPropertyEditorDecorator<T>
  implements PropertyEditor, XmlComponentPropertyEditor,
  ContextualPropertyEditor
{
  public AbstractXmlPropertyEditorDecorator(
    PropertyEditor propertyEditor)
  {
    // The wrapped editor receives every PropertyEditor call. The value, text and listener methods
    // are final, so subclasses cannot route around it; subclasses only supply the XML component
    // and the two-way update.
    _propertyEditor = propertyEditor;
  }
  
  @Override
  public final void setValue(
    Object o)
  {
    _propertyEditor.setValue(o);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public T getValue()
  {
    // The cast is unchecked. A value of another type fails only where the caller uses it as T.
    return (T) _propertyEditor.getValue();
  }


  @Override
  public boolean isPaintable()
  {
    return _propertyEditor.isPaintable();
  }


  @Override
  public void paintValue(
    Graphics gfx,
    Rectangle box)
  {
    _propertyEditor.paintValue(gfx, box);
  }


  @Override
  public final String getAsText()
  {
    return _propertyEditor.getAsText();
  }
  
  @Override
  public final String getJavaInitializationString()
  {
    return _propertyEditor.getJavaInitializationString();
  }

  @Override
  public final void setAsText(
    String text)
    throws IllegalArgumentException
  {
    try 
    {
      _propertyEditor.setAsText(text);
    }
    catch (IllegalArgumentException iae) 
    {
      // Rejected text does not reach the caller; the editor is reset to empty text instead. If
      // empty text is rejected too, that exception does escape.
      _propertyEditor.setAsText("");
    }
  }


  @Override
  public String[] getTags()
  {
    return _propertyEditor.getTags();
  }


  @Override
  public Component getCustomEditor()
  {
    return _propertyEditor.getCustomEditor();
  }


  @Override
  public boolean supportsCustomEditor()
  {
    return _propertyEditor.supportsCustomEditor();
  }


  @Override
  public final void addPropertyChangeListener(
    PropertyChangeListener l)
  {
    _propertyEditor.addPropertyChangeListener(l);
  }


  @Override
  public final void removePropertyChangeListener(
    PropertyChangeListener l)
  {
    _propertyEditor.removePropertyChangeListener(l);
  }


  // From XmlComponentPropertyEditor interface
  @Override
  public abstract Component getXmlComponent();


  @Override
  public abstract void updateXmlComponentFromPropertyValue();


  @Override
  public abstract void updatePropertyValueFromXmlComponent();


  /**
   * Retrieves the model that mediates access to the view
   * and the XML DOM.
   *
   * @return model mediating access to the view and the XML DOM
   */
  public XmlComponentModel getXmlComponentModel()
  {
    // A wrapper must be set through setXmlComponentWrapper first; otherwise this throws
    // NullPointerException.
    return _xmlComponentWrapper.getXmlComponentModel();
  }


  /**
   * Retrieves the main wrapper object that provides the primary
   * interface between the view and the underlying XML DOM.
   *
   * @return the main wrapper object for the XML DOM
   */
  @Override
  public XmlComponentWrapper getXmlComponentWrapper()
  {
    return _xmlComponentWrapper;
  }


  @Override
  public XmlComponentPropertyEditor setXmlComponentWrapper(
    XmlComponentWrapper xmlComponentWrapper)
  {
    _xmlComponentWrapper = xmlComponentWrapper;
    // Returns this so calls can be chained.
    return this;
  }
  

  /**
   * Optional method that gives an opportunity to learn about child
   * components that may be created.
   *
   * @param focusListener The focus listener to attach to a component.
   */
  @Override
  public void addChildFocusListener(
    FocusListener focusListener)
  {
  }


  @Override
  public void removeChildFocusListener(
    FocusListener focusListener)
  {
  }

  
  /**
   * @return null being the default implementation.  
   */
  @Override
  public XmlComponentLayoutOption getXmlComponentLayoutOption()
  {
    return null;
  }

  
  @Override
  public boolean updatePropertyValue()
  {
    return true;
  }

  
  /**
   * Calls the underlying Component's <code>setEnabled</code> method.
   * 
   * @param enabled <code>true</code> to enable the associated Component,
   *                <code>false</code> otherwise 
   */
  @Override
  public XmlComponentPropertyEditor setEnabled(
    boolean enabled)
  {
    // This does nothing until both the wrapper and its wrapped component exist.
    if ((_xmlComponentWrapper != null) && 
        (_xmlComponentWrapper.getXmlWrappedComponent() != null)) 
    {
      _xmlComponentWrapper.getXmlWrappedComponent().setEnabled(enabled);
    }
    
    return this;
  }

  
  /**
   * Default implementation is a no-op. Subclasses and implementations should 
   * override to provide a different behavior.
   */
  @Override
  public void dispose()
  {
  }
  
  
  @Override
  public void setContext(
    PropertyEditorContext context)
  {
    // Only contextual editors receive the context; other editors ignore it.
    if (_propertyEditor instanceof ContextualPropertyEditor)
    {
      ((ContextualPropertyEditor) _propertyEditor).setContext(context);
    }
  }


  @Override
  public void clearContext()
  {
    if (_propertyEditor instanceof ContextualPropertyEditor)
    {
      ((ContextualPropertyEditor) _propertyEditor).clearContext();
    }
  }
  
  
  /**
   * Updates this property editor's underlying value after the
   * XML component with which it is associated has changed,
   * then updates the XML model and children.
   *
   * The model is left alone if the new value is null, equals the model
   * value, or is empty while the model has no value.
   *
   * @param itemEvent the <code>ItemEvent</code> that fired
   */
  protected void handleItemStateChanged(
    ItemEvent itemEvent)
  {
    // The model value is read before the property value is updated, so the comparison is against
    // the state before this event.
    String modelValue = getXmlComponentModel().getModelValue();

    updatePropertyValueFromXmlComponent();
    
    String currValue = getAsText();

    // && binds tighter than ||, so the last test is "empty text and no model value". The model is
    // not touched when the text is null, unchanged, or empty with no model value.
    if (currValue == null || currValue.equals(modelValue) || 
        (currValue.length() == 0) && (modelValue == null))
    {
      return;
    }
    
    // Order matters: the model is written first, then the children are rebuilt from it, then the
    // selection is set.
    getXmlComponentWrapper().updateModelFromXmlComponent();
    getXmlComponentWrapper().updateChildXmlComponents();
    getXmlComponentWrapper().getXmlComponentModel().setSelection();
  }
  
  private final PropertyEditor _propertyEditor;
  private XmlComponentWrapper _xmlComponentWrapper;
}
