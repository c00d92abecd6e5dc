package oracle.bali.xml.gui.base.xmlComponent;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyVetoException;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.editor.EditorComponentInfo;
import oracle.bali.inspector.editor.MappedEditorFactoryInfo;
import oracle.bali.inspector.editor.PropertyValueApplier;
import oracle.bali.inspector.editor.ToStringConverter;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.base.inspector.XmlComponentSupport;
import oracle.bali.xml.gui.base.inspector.editors.InspectorPropertyEditorSupport;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.ide.util.Assert;

import org.w3c.dom.Node;

/**
 * A decorator for an <code>oracle.bali.inspector.PropertyEditorFactory2</code>
 * that also serves as an XML component property editor.
 */
public abstract class AbstractXmlPropertyEditorFactoryDecorator<T>
  extends InspectorPropertyEditorSupport
  implements PropertyEditorFactory2, PropertyEditor, XmlComponentPropertyEditor

{
  public AbstractXmlPropertyEditorFactoryDecorator(
    PropertyEditorFactory2 propertyEditor)
  {
    // The wrapped factory receives all value, text, listener and inline editor calls.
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
  public final void setAsText(
    String text)
    throws IllegalArgumentException
  {
    // Rejected text propagates as IllegalArgumentException here, with no reset to empty text.
    _propertyEditor.setAsText(text);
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

  
  @Override
  public String[] getTags() 
  {
    // The field is typed as a factory. A factory that is also a PropertyEditor answers directly;
    // an adapter answers through its base editor. Otherwise there are no tags.
    if (_propertyEditor instanceof PropertyEditor) 
    {
      return ((PropertyEditor)_propertyEditor).getTags();
    } 
    else if (_propertyEditor instanceof AbstractXmlPropertyEditorAdapter) 
    {
      return ((AbstractXmlPropertyEditorAdapter) _propertyEditor).
        getBasePropertyEditor().getTags();
    } 
    else 
    {
      return null;
    }
  }
  

  @Override
  public String getJavaInitializationString() 
  {
    if (_propertyEditor instanceof PropertyEditor) 
    {
      return ((PropertyEditor)_propertyEditor).getJavaInitializationString();
    } 
    else if (_propertyEditor instanceof AbstractXmlPropertyEditorAdapter) 
    {
      return ((AbstractXmlPropertyEditorAdapter) _propertyEditor).
        getBasePropertyEditor().getJavaInitializationString();
    } 
    else 
    {
      // This fixed placeholder is returned when the factory exposes no PropertyEditor by either
      // route.
      return "???";
    }
  }

  
  @Override
  public Component getCustomEditor() 
  {
    if (_propertyEditor instanceof PropertyEditor) 
    {
      return ((PropertyEditor)_propertyEditor).getCustomEditor();
    } 
    else if (_propertyEditor instanceof AbstractXmlPropertyEditorAdapter) 
    {
      return ((AbstractXmlPropertyEditorAdapter) _propertyEditor).
        getBasePropertyEditor().getCustomEditor();
    } 
    else 
    {
      return null;
    }
  }


  @Override
  public boolean supportsCustomEditor() 
  {
    if (_propertyEditor instanceof PropertyEditor) 
    {
      return ((PropertyEditor)_propertyEditor).supportsCustomEditor();
    } 
    else if (_propertyEditor instanceof AbstractXmlPropertyEditorAdapter) 
    {
      return ((AbstractXmlPropertyEditorAdapter) _propertyEditor).
        getBasePropertyEditor().supportsCustomEditor();
    } 
    else 
    {
      return false;
    }
  }
  
  @Override
  public void applyValueFrom(
    Component c)
  {
    _propertyEditor.applyValueFrom(c);
  }

  
  @Override
  public boolean hasInlineEditor()
  {
    return _propertyEditor.hasInlineEditor();
  }

  
  @Override
  public Component getInlineEditor()
  {
    return _propertyEditor.getInlineEditor();
  }

  
  @Override
  public EditorComponentInfo getEditorComponentInfo()
  {
    return _propertyEditor.getEditorComponentInfo();
  }

  
  @Override
  public void setEditorComponentInfo(
    EditorComponentInfo editorComponentInfo)
  {
    _propertyEditor.setEditorComponentInfo(editorComponentInfo);
  }

  
  @Override
  public PropertyValueApplier getPropertyValueApplier()
  {
    return _propertyEditor.getPropertyValueApplier();
  }

  
  @Override
  public void setPropertyValueApplier(
    PropertyValueApplier propertyValueApplier)
  {
    _propertyEditor.setPropertyValueApplier(propertyValueApplier);
  }

  
  @Override
  public void setSelectedItemToStringConverter(
    ToStringConverter selectedItemToStringConverter)
  {
    _propertyEditor.setSelectedItemToStringConverter(
      selectedItemToStringConverter);
  }


  @Override
  public Component getXmlComponent()
  {
    // The flag stays set while the component is built and synced, so item events fired meanwhile
    // are ignored by handleItemStateChanged.
    setXmlComponentFlag(true);
    boolean addItemListener = false;

    // The component is built once, and only when editor component info exists. If building returns
    // null, the next call tries again.
    if ((_editorComponent == null) && (getEditorComponentInfo() != null)) 
    {
      Component attributeValueComponent = getAttributeValueComponent();
      _editorComponent = attributeValueComponent;
      // Only combo boxes get an item listener, and only when the wrapper's addFocusTracker returns
      // true.
      if (_editorComponent instanceof JComboBox && 
          getXmlComponentWrapper().addFocusTracker()) 
      {
        addItemListener = true;
      }
    }
    
    // make sure any effects of user selection or editing are reflected in the 
    // property editor's current (editor,value) pair
    updateXmlComponentFromPropertyValue();
    setXmlComponentFlag(false);

    // The listener is attached after the initial sync and after the flag is cleared, so the sync's
    // own selection changes are never delivered to it.
    if (addItemListener)
    {
      ((JComboBox) _editorComponent).addItemListener(new ItemListener()
      {
        @Override
        public void itemStateChanged(
          ItemEvent itemEvent)
        {
          handleItemStateChanged(itemEvent);
        }
      });      
    }
    
    return _editorComponent;
  }


  private PropertyEditorFactory2 getAttributeValueEditor() 
  {
    XmlKey xmlKey = getXmlComponentModel().getXmlKey();
    XmlGui xmlGui = getXmlComponentModel().getXmlGui();
    Node node = getXmlComponentModel().getNode();
    
    // A node that does not exist yet is stood in for by the precreated node.
    if (node == null) 
    {
      node = getXmlComponentModel().getPrecreatedNode();
    }
    
    Node ownerNode = node;
    
    // For attribute keys the owner is the model's parent attribute node; for other keys it is the
    // node itself.
    if (xmlKey.getNodeType() == Node.ATTRIBUTE_NODE) 
    {
      ownerNode = getXmlComponentModel().getParentAttrNode();
    }
    
    // The owner key is the element key for the whole element path of the key,
    // and it is the only ancestor passed on.
    XmlKey ownerKey = ImmutableXmlKey.createElementKey(
      xmlKey.getElementQNamePath());
    List<XmlKey> ancestors = Collections.singletonList(ownerKey);
    
    return XmlComponentSupport.createAttributeValueItemPropertyEditor(
      _propertyEditor, xmlGui, xmlKey,  node, ownerNode, ownerKey, ancestors);
  }
  
 
  private Component getAttributeValueComponent()
  {
    // Create the working attributeValueItemPropertyEditor
    PropertyEditorFactory2 attributeValueItemPropertyEditor = 
      getAttributeValueEditor();
    
    // Without editor component info there is no inline component, and null is returned.
    if (attributeValueItemPropertyEditor.getEditorComponentInfo() != null)
    {
      // Set PropertyValueApplier
      // This implementation of PropertyValueApplier must respond to the
      // selection of a AttributeValueItem from the _editorComponent.
      PropertyValueApplier propertyValueApplier = new PropertyValueApplier()
      {
        public void apply(
          Object newValue)
        {
          // Selecting an item writes its value straight into the wrapped editor.
          setValue(newValue);
        }
      };
      
      Component attributeValueComponent = 
        XmlComponentSupport.getInlineEditorComponent(
          attributeValueItemPropertyEditor, propertyValueApplier);
      
      return attributeValueComponent;
    }
    
    return null;
  }


  
  
  /**
   * Updates the <code>attributeValue</code> ({@code _editorComponent}) using the current
   * {@code propertyValue}.
   */
  @Override
  public void updateXmlComponentFromPropertyValue()
  {
    if (suppressUpdatingXmlComponent())
    {
      return;
    }
    
    // Component types other than text components and combo boxes are left untouched.
    if (_editorComponent instanceof JTextComponent) 
    {
      ((JTextComponent)_editorComponent).setText(getAsText());
    } 
    else if (_editorComponent instanceof JComboBox) 
    {
      String textValue = getAsText();  
      
      // Null text leaves the combo selection as it is.
      if (textValue != null) 
      {
        setTextJComboBox(getAsText(), (JComboBox)_editorComponent);
      }
    }
  }


  public void setTextJComboBox(
    String text,
    JComboBox mComboBox)
  {
    // The selection is cleared first, so on a non-editable combo an unmatched text leaves nothing
    // selected.
    mComboBox.setSelectedItem(null);
    
    boolean textSet = false;
    int itemCount = mComboBox.getItemCount();
    for (int i = 0; i < itemCount; i++) 
    {
      Object item = mComboBox.getItemAt(i);
      
      if ((item instanceof AttributeValueItem)) 
      {
        try 
        {
          // AttributeValueItems match on selectValue() and other items match on toString(); the
          // first match wins. A veto is printed, and the loop moves on to the next item.
          if (text.equals(((AttributeValueItem)item).selectValue())) 
          {
            mComboBox.setSelectedItem(item);
            textSet = true;
            break;
          }
        } 
        catch (PropertyVetoException e) 
        {
          Assert.printStackTrace(e);
        }
      }
      else if (item != null)
      {
        if (text.equals(item.toString())) 
        {
          mComboBox.setSelectedItem(item);
          textSet = true;
          break;
        }
      }
    }
  
    // If no item matches the text, like when the attribute proposal has no 
    // enumeration value, set text to editable combo.
    // Note: setSelectedItem(text) updates the editor's text which is visible 
    // only if the combo is editable
    if (!textSet && mComboBox.isEditable())
    {
      mComboBox.setSelectedItem(text);
    }
  }

  
  
  /**
   * Updates the <code>propertyValue</code> using the current {@code attributeValue}.
   */
  @Override
  public void updatePropertyValueFromXmlComponent()
  {
    if (_editorComponent instanceof JTextComponent) 
    {
      String textValue = ((JTextComponent)_editorComponent).getText();
      setAsText(textValue);
    } 
    else if (_editorComponent instanceof JComboBox) 
    {
      // Get the value as text.
      // This may return null if selected item vetoes its selectValue() method.
      String newValue = getTextJComboBox((JComboBox)_editorComponent);
      String oldValue = getAsText();
      
      // If the old and new values are identical, there is no reason to set
      // the new one.
      if (oldValue != null && newValue != null && oldValue.equals(newValue)) 
      {
        return;
      }
      
      // newValue can be null here (a vetoed item or an empty selection), and null is passed on to
      // setAsText.
      setAsText(newValue);
    } 
    else 
    {
      // Otherwise resort to the current editor value and leave the property
      // value as is.
      setAsText(_propertyEditor.getAsText());
    }
    
  }

  /**
   * Returns whether the XmlComponent should always be updated from the model;
   * true when the editor component is a combo box.
   */
  public boolean alwaysUpdateXmlComponentFromModel()
  {
    return _editorComponent instanceof JComboBox;
  }
  
  /**
   * Refreshes the combo box model of the editor component from a newly
   * created attribute value editor.
   */
  public void updateXmlComponentState()
  {
    if (_editorComponent instanceof JComboBox)
    {
      // A fresh attribute value editor is created on each call. Its editor component info is
      // dereferenced without a check. A null model keeps the combo's current one.
      PropertyEditorFactory2 avipe = getAttributeValueEditor();
     
      JComboBox combo = (JComboBox)_editorComponent;
   
      ComboBoxModel model = 
        (ComboBoxModel)avipe.getEditorComponentInfo().getProperties().
          get(MappedEditorFactoryInfo.MODEL);
      
      if (model != null)
      {
        combo.setModel(model );
      }
    }
  }
  
  
  /**
   * Returns the text selection and/or user defined value for this
   * {@code mComboBox} as a string
   * 
   * @param mComboBox The combo box whose text selection and/or user
   *                 defined value to return as a string
   *                 
   * @return The text selection and/or user defined value for this
   *         <code>mComboBox</code> as a string
   */
  public String getTextJComboBox(
    JComboBox mComboBox)
  {
    Object selectedItem = mComboBox.getSelectedItem();
    Object editingItem = mComboBox.getEditor().getItem();
    
    // An editable combo returns its editor text even when an AttributeValueItem is selected.
    if (mComboBox.isEditable() && editingItem != null)
    {
      return editingItem.toString();
    }
    else if (selectedItem instanceof AttributeValueItem)
    {   
      try 
      {
        return ((AttributeValueItem)selectedItem).selectValue();
      } 
      catch (PropertyVetoException e) 
      {
        Assert.printStackTrace(e);
        // A vetoed selection yields null, not the previous text.
        return null;
      }
    }
    else if (selectedItem != null)
    {
      return selectedItem.toString();
    }
    
    return null;
  }
  
  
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


  // if suppressUpdatingXmlComponent is set to true,
  // updateXmlComponentFromPropertyValue() does nothing; by default it is
  // false
  public boolean suppressUpdatingXmlComponent()
  {
    return _suppressUpdatingXmlComponent;
  }

  public void setSuppressUpdatingXmlComponent(
    boolean suppressUpdatingXmlComponent)
  {
    _suppressUpdatingXmlComponent = suppressUpdatingXmlComponent;
  }

  /**
   * Updates this property editor's underlying value after the 
   * XML component with which it is associated has changed,
   * then updates the XML model and children.
   * <p>
   * The model is left alone if the new value is null, equals the model
   * value, or is empty while the model has no value.
   *
   * @param itemEvent the <code>ItemEvent</code> that fired
   */
  protected void handleItemStateChanged(
    ItemEvent itemEvent)
  {
    // ignore events fired while getXmlComponent() updates the component
    if (getXmlComponentFlag())
    {
      return;
    }
    
    // The work is deferred with invokeLater, so it runs after the current event completes. The
    // model value is read at that later time, not when the event fired.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        String modelValue = getXmlComponentModel().getModelValue();
    
        // update the property value from the XML component, then update the
        // model only if the value as text differs from the model value
        updatePropertyValueFromXmlComponent();
        
        String currValue = getAsText();
    
        // && binds tighter than ||, so the last test is "empty text and no model value".
        if (currValue == null || currValue.equals(modelValue) || 
            (currValue.length() == 0) && (modelValue == null))
        {
          return;
        }
        
        getXmlComponentWrapper().updateModelFromXmlComponent();
        getXmlComponentWrapper().updateChildXmlComponents();
        getXmlComponentWrapper().getXmlComponentModel().setSelection();
      }
    });
  }
  
  public boolean getXmlComponentFlag()
  {
    return _xmlComponentFlag;
  }

  public void setXmlComponentFlag(boolean xmlComponentFlag)
  {
    this._xmlComponentFlag = xmlComponentFlag;
  }

  /**
   * This is set only during getXmlComponent's build and sync; while it is true, item events are
   * dropped.
   */
  private boolean _xmlComponentFlag = false;

  private Component _editorComponent;
  private final PropertyEditorFactory2 _propertyEditor;
  private XmlComponentWrapper _xmlComponentWrapper;
  private boolean _suppressUpdatingXmlComponent = false;
}
