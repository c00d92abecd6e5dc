/*
 * Renders list cells for attribute value items by showing each item's display text and icon; any
 * other value goes to the standard list renderer unchanged.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import oracle.bali.xml.util.AttributeValueItem;

/**
 * ListCellRenderer to render instances of AttributeValueItem.
 */
public class AttributeValueItemRenderer extends DefaultListCellRenderer
{
  public Component getListCellRendererComponent(JList list, Object value, 
                                        int index, boolean isSelected, 
                                        boolean hasFocus) 
  {
    Object theValue = value;
    
    AttributeValueItem item = null;
    
    if (value instanceof AttributeValueItem)
    {
      item = (AttributeValueItem) value;
      
      theValue = item.getDisplayText();
    }

    // The superclass receives the display text rather than the item, so the label text comes from
    // that string.
    super.getListCellRendererComponent(list, theValue, index, 
                                            isSelected, hasFocus);

    Icon icon = (item == null ? null : item.getIcon());
    
    if (icon != null)
    {
      // The minimum width is widened by the icon's width to make room for the icon beside the
      // text.
      int w = icon.getIconWidth();
      Dimension dim = this.getMinimumSize();
      dim.width += w;
      
      setIcon(icon);
      setMinimumSize(dim);
    }

    return this;
  }
}
