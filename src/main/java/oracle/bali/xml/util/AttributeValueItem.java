package oracle.bali.xml.util;

import java.beans.PropertyVetoException;

import javax.swing.Icon;

/**
 * One of the values offered to the user for an attribute or simple
 * element, e.g. in a combo box of the property inspector or in code
 * insight.  The item shows text and an optional icon; choosing it yields
 * the value to put into the document.
 */
public interface AttributeValueItem
{
  /**
   * Returns the text the user sees for this item.
   */
  public String getDisplayText();

  /**
   * Returns the icon shown with this item, or null.
   */
  public Icon getIcon();

  /**
   * Called when the user chooses this item; returns the value to put into
   * the document.  An item may ask the user for the value here.
   *
   * @throws PropertyVetoException if the choice is cancelled
   */
  public String selectValue()
    throws PropertyVetoException;
}
