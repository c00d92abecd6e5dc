package oracle.bali.xml.util;

import java.util.List;

import javax.swing.ListCellRenderer;

/**
 * Interface for supplying content for an attribute value that 
 * is presented as a list of items that the user chooses.
 * This interface is only for attributes whose values are
 * represented as discrete units that can be chosen by the user.
 * @deprecated
 */
@Deprecated
public interface AttributeValueItemProvider
{
  /**
   * Returns a list of AttributeValueItems that should be allowed to be
   * the user options for available attribute values.  
   * @return a List of AttributeValueItems
   */
  public List getAttributeValueItems();
  
  /**
   * Returns whether getCustomListCellRenderer should be consulted for items.
   */
  public boolean hasCustomRenderer();
  /**
   * Returns a correctly configured ListCellRenderer
   * for the specified AttributeValueItem.  
   * @param valueItem the AVI for which a renderer should be configured
   * @return a ListCellRenderer - this can be null, in which the default
   * list cell renderer is used.
   */
  public ListCellRenderer getCustomListCellRenderer(AttributeValueItem valueItem);
}
