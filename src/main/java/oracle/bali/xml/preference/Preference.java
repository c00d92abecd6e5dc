package oracle.bali.xml.preference;

import java.io.Serializable;

/**
 * Preferences that can be configured on particular XML types.
 */
public class Preference
  implements Serializable
{
  
  /**
   * Default constructor.
   */
  public Preference()
  {
  }
  
  /**
   * Constructor that takes a Class specifying the Java type of the preference's value.
   * @param valueClass The type of the preference's value. May not be null.
   * @param defaultValue The default value for the preference.
   * @param name The name of the preference.
   */
  public Preference(Class valueClass, Object defaultValue, String name)
  {
    // The display name is left null here, so getDisplayName returns the name.
    this(valueClass, defaultValue, name, null);
  }
  
  /**
   * Constructor that takes a Class specifying the Java type of the preference's value.
   * @param valueClass The type of the preference's value. May not be null.
   * @param defaultValue The default value for the preference.
   * @param name The name of the preference.
   * @param displayName The display name of the preference.
   */
  public Preference(Class valueClass, Object defaultValue, String name, String displayName)
  {
    super();
    _valueClass = valueClass;
    _defaultValue = defaultValue;
    _name = name;
    _displayName = displayName;
  }
  
  /**
   * Returns the Java type of the preference's value. 
   * May not be null.
   * @return the Java type of the preference's value. 
   */
  public Class getValueClass()
  {
    return _valueClass;
  }
  
  /**
   * Returns the preference's default value.
   * @return the preference's default value.
   */
  public Object getDefaultValue()
  {
    return _defaultValue;
  }
  
  /**
   * Returns the preference's name.
   * @return the preference's name.
   */
  public String getName()
  {
    return _name;
  }
  
  /**
   * Returns the preference's display name. Returns the name 
   * if the display name is not set.
   * @return the preference's display name.
   */
  public String getDisplayName()
  {
    if(_displayName != null)
    {
      return _displayName;
    }

    // A null display name falls back to the name, so the display name is null only when both are
    // null.
    return getName();
  }
  

  /**
   * Sets the Java type of the preference's value.
   * May not be null.
   * @param valueClass The preference's value class.
   */
  public void setValueClass(Class valueClass)
  {
    _valueClass = valueClass;
  }

  /**
   * Sets the default value of the preference.
   * @param defaultValue The default value of the preference.
   */
  public void setDefaultValue(Object defaultValue)
  {
    _defaultValue = defaultValue;
  }

  /**
   * Sets the name of the preference.
   * @param name The name of the preference.
   */  
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Sets the display name of the preference.
   * @param displayName The display name of the preference.
   */  
  public void setDisplayName(String displayName)
  {
    _displayName = displayName;
  }
  
  /**
   * {@inheritDoc}
  */
  @Override
    public int hashCode()
  {
    // The hash uses only the name, so a preference needs a non-null name before it is hashed or
    // compared, or this throws NullPointerException.
    return getName().hashCode();
  }

  /**
   * {@inheritDoc}
  */
  @Override
    public boolean equals(Object o)
  {
    if(o instanceof Preference)
    {
      Preference p = (Preference)o;
      // Equality needs both the name and the value class to match, so two preferences with the
      // same name but different types are distinct keys. The default and display values are not
      // compared.
      return (p.getName().equals(this.getName()) && 
              p.getValueClass().equals(this.getValueClass()));
    }

    return false;
  }

  /**
   * {@inheritDoc}
  */
  @Override
    public String toString()
  {
    // This returns the raw name, which may be null, and not the display name.
    return _name;
  }

  private Class _valueClass;
  private Object _defaultValue;
  private String _name;
  private String _displayName;
}
