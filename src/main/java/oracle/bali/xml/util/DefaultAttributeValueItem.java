package oracle.bali.xml.util;

import java.beans.PropertyVetoException;

import javax.swing.Icon;

/**
 * The default implementation of AttributeValueItem
 * 
 * selectValue() returns the selected value given at construction.
 */
public class DefaultAttributeValueItem
  implements AttributeValueItem
{
  /**
   * Use this to explicitely create an AttributeValueItem
   * that will return null when selectValue() is called.
   *
   * @param displayText this is what the user sees.
   * @param icon optional.
   * @return the new AttributeValueItem
   */
  public static AttributeValueItem createItemWithNullSelectedValue(String displayText, Icon icon)
    {
      // Goes straight to the private constructor so the null selected value is not replaced by
      // displayText, as the public three-argument constructor would do.
      return new DefaultAttributeValueItem(icon, displayText, null);
    }
  
  /**
   * Create an AttributeValueItem to be displayed as a String in the
   * PropertyInspector combo box list
   * 
   * @param displayText the Item's text.
   */
  public DefaultAttributeValueItem(String displayText)
  {
    this(displayText, null);
  }
  
  /**
   * Create an AttributeValueItem to be displayed as an <code>Icon</code>
   * or as a String.
   * 
   * <p>The selected value will be the 
   * <code>displayText</code> argument.
   *
   * @param displayText the Item's text. May be null.
   * @param icon the icon. May be null.
   */
  public DefaultAttributeValueItem(String displayText, Icon icon)
  {
    // The selected value defaults to the display text, e.g. ("yes", null) selects "yes".
    this(displayText, icon, displayText);
  }
  
  /**
   * Create an AttributeValueItem to be displayed as an <code>Icon</code>
   * or as a String.
   *
   * @param displayText the Item's text. May be null.
   * @param icon the icon. May be null.
   * @param selectedValue the XML attribute value that will be propagated
   *  if the user clicks on this item. If null, <code>displayText</code>
   *  is used instead.
   */
  public DefaultAttributeValueItem(String displayText, Icon icon, String selectedValue)
  {
    // Only a null selectedValue falls back; an empty string is kept as given.
    this(icon, displayText, _defaultIfNull(selectedValue, displayText));
  }
  
  
  /**
   * This value is not necessarily the value
   * propagated to the XML element's Text node or Attribute node.
   * Implements AttributeValueItem.
   * @return this object's label.
   */
  public String getDisplayText()
  {
    return _text;
  }

  /**
   * Implements AttributeValueItem.
   * @return the label's icon
   */
  public Icon getIcon()
  {
    return _icon;
  }

  /**
   * Implements AttributeValueItem.
   * @return the selected value.
   */
  public String selectValue() throws PropertyVetoException
  {
    return _selectedValue;
  }
  
  
  /**
   * @param o The Object to compare against.
   * @return true iff the argument is the selected value, or equals() it.
   */
  public boolean equalsSelectedValue( Object o )
    {
      // Covers both values null, and the same instance.
      if( o == _selectedValue ) return true;
      if( o != null ) return o.equals( _selectedValue );
      return false;
    }
  
  
  /**
   * Implement for combo-box usage
   * @return getDisplayText()
   */
  public String toString()
    {
      return getDisplayText();
    }
  
  /**
   * Implement this Object method.
   * @param o Object to compare against.
   * @return true iff getIcon() == icon && (text == text or text.equals(text))
   */
  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    // Equality looks only at icon identity and display text; the selected value is ignored, so
    // items with the same label and icon but different values are equal. hashCode is not
    // overridden here.
    if ((o instanceof DefaultAttributeValueItem) &&
        (getIcon() == ((DefaultAttributeValueItem) o).getIcon()) &&
        ((getDisplayText() == ((DefaultAttributeValueItem) o).getDisplayText()) ||
          ((getDisplayText() != null) && getDisplayText().equals(((DefaultAttributeValueItem) o).getDisplayText()))
        )
       )
      return true;
    return false;
  }
  
  
  /**
   * Private constructor.
   * @param icon icon. may be null
   * @param text this object's label. may be null
   * @param selectedValue value propagated by selectValue
   */
  private DefaultAttributeValueItem( Icon icon, String text, String selectedValue )
  {
    _text = text;
    _icon = icon;
    _selectedValue = selectedValue;
  }
  
  
  private static String _defaultIfNull( String in, String def )
    {
      if( in == null ) return def;
      return in;
    }
  
  
  private Icon _icon;
  private String _text;
  private String _selectedValue;
}
