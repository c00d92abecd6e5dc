package oracle.bali.xml.gui.base.inspector.editors;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.util.ResourceBundle;

import oracle.bali.share.nls.LocaleUtils;
import oracle.bali.xml.gui.resource.GuiBundle;
import oracle.bali.xml.share.FastMessageFormat;

/**
 * Abstract base class for property editor implementations for simple property types. Simple property types can be 
 * edited without a custom editor. Subclasses implement abstract methods to convert between the object (an instance
 * of the Class passed to the constructor) and String representations of the property value.
 */
public abstract class AbstractSimplePropretyEditor<T>
  implements PropertyEditor
{
  /**
   * @param clazz
   *  The Class of the object being edited.
   */
  protected AbstractSimplePropretyEditor(Class<T> clazz)
  {
    _clazz = clazz;
  }
  
  public final void setValue(Object o)
  {
    T newValue;
    // An instance of the edited class is taken as is; a String is parsed by the subclass, and
    // parse errors propagate.
    if (_clazz.isInstance(o))
    {
      newValue = _clazz.cast(o);
    }
    else if (o instanceof String)
    {
      newValue = getValueForString(o.toString());
    }
    else if (o == null)
    {
      newValue = null;
    }
    else
    {
      // Unknown object type! We need to throw an exception.
      String msg = getBundle().getString("ABSTRACT_EDITOR_ERROR");
      // Any other type is rejected, so a failed set leaves the current value and fires no event.
      throw new IllegalArgumentException(FastMessageFormat.formatMessage(msg, o.toString()));
    }
    _setValueAndFireEvent(newValue);
  }

  public T getValue()
  {
    return _value;
  }

  public boolean isPaintable()
  {
    return false;
  }

  public void paintValue(Graphics gfx, Rectangle box)
  {
    // At present, stubbed out.
  }

  /**
   * A null value gives null text instead of being passed to the subclass, so getStringForValue
   * never sees null from here.
   */
  public final String getAsText()
  {
    if (_value == null)
    {
      return null;
    }    
    return getStringForValue(_value);
  }
  
  public final String getJavaInitializationString()
  {
    T t = getValue();
    if (t == null)
    {
      // The text null is Java source for a null value.
      return "null";
    }    
    return getJavaInitializationStringImpl(t);
  }

  public final void setAsText(String text)
    throws IllegalArgumentException
  {
    // Unlike setValue, text goes straight to the parser, so a null string reaches the subclass.
    _setValueAndFireEvent(getValueForString(text));
  }

  /**
   * Returns null. Override to provide tags.
   */
  public String[] getTags()
  {
    return null;
  }

  /**
   * Returns null. This kind of property editor doesn't support a custom editor. Override this and the 
   * supportsCustomEditor() method to provide one.
   */
  public Component getCustomEditor()
  {
    return null;
  }

  public boolean supportsCustomEditor()
  {
    return false;
  }

  public final void addPropertyChangeListener(PropertyChangeListener l)
  {
    _support.addPropertyChangeListener(l);
  }

  public final void removePropertyChangeListener(PropertyChangeListener l)
  {
    _support.removePropertyChangeListener(l);
  }

  protected abstract T getValueForString(String s)
    throws IllegalArgumentException;

  protected abstract String getStringForValue(T t)
    throws IllegalArgumentException;
  
  protected String getJavaInitializationStringImpl(T t)
  {
    // Placeholder source for subclasses that do not override it; it is not valid Java.
    return "???";
  }
  
  private final void _setValueAndFireEvent(T o)
  {
    T oldValue = _value;
    _value = o;
    // PropertyChangeSupport skips the event when the old and new values are equal and non-null.
    _support.firePropertyChange("value", oldValue, _value);
  }

  protected ResourceBundle getBundle()
  {
    // getCustomEditor() returns null unless overridden, so the locale comes from whatever
    // LocaleUtils does with that component.
    return ResourceBundle.getBundle(GuiBundle.class.getName(), LocaleUtils.getDefaultableLocale(getCustomEditor()));
  }
  
  private T _value;
  private final PropertyChangeSupport _support = new PropertyChangeSupport(this);
  private final Class<T> _clazz;

}
