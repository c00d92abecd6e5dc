package oracle.bali.xml.util;

import java.beans.PropertyVetoException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListCellRenderer;

import oracle.bali.xml.model.metadata.PropertyEditorContext;

/**
 * This abstraction represents an object which provides access to
 * a set of AttributeValueItems applicable to some attribute
 * or element text node in a document.
 * It contains additional methods to allow users to set the context
 * and to validate values. 
 * 
 * <p>In addition to the values returned by
 * <code>getAttributeValueItems()</code>,
 * <code>hasCustomRenderer()</code> tells whether a custom renderer
 * is available from <code>getCustomListCellRenderer()</code>.
 */
public abstract class ContextualAttributeValueItemProvider
{
  /**
   * Gets a list of AttributeValueItems.
   * 
   * @return a List of AttributeValueItems.
   */
  public abstract List<AttributeValueItem> getAttributeValueItems();
  
  /**
   * Should return true if the AttributeValueItems provided
   * by this object contain a renderer more specific than
   * simple display text.
   * 
   * @return true if a custom renderer is provided.
   */
  public abstract boolean hasCustomRenderer();
  
  /**
   * If a custom renderer is provided inside the AttributeValueItem,
   * it should be accessible from this method.
   * 
   * @param item the item to render.
   * @return The proper cell renderer.
   */
  public abstract ListCellRenderer getCustomListCellRenderer(AttributeValueItem item);
  
  /**
   * Returns whether the set of values returned by
   * <code>getAttributeValueItems()</code> are
   * constrained to an enumeration of values.
   * 
   * @return true if values are constrained to the returned item set.
   */
  public abstract boolean isConstrainedToEnumeration();
  
  /**
   * Begins a context for which the item provider will
   * collect item values.
   * 
   * @param context the context.
   */
  public abstract void setContext(PropertyEditorContext context);
  
  /**
   * Clears the current context for the item provider.
   */
  public abstract void clearContext();
  
  /**
   * If true, then other sources of values should be queried
   * by the PI editor (combo or text field).
   * @return false by default.
   */
  public boolean queryOtherSources()
    {
      return false;
    }
  
  
  /**
   * If true, then grammar queries should be used
   * by the PI editor (combo or text field).
   * @return false by default.
   */
  public boolean queryGrammar()
    {
      return false;
    }
  
  
  /**
   * If true, then queries for baseline property
   * editor tags should be used
   * by the PI editor (combo or text field).
   * @return false by default.
   */
   public boolean queryPropertyEditorTags()
     {
       return false;
     }
   
   
  /**
   * If false, when there is only one source
   * of values, the order should be kept.
   * 
   * @return true by default.
   */
   public boolean doSortSingleSourceValues()
     {
       // Only takes effect when a single value source is in use; merged sources are not governed
       // by this.
       return true;
     }
   
   /**
    * Gets the comparator needed for this provider.
    * 
    * @return the default AttributeValueItem comparator
    * @see AttributeValueItemComparator#getComparator() 
    */
   public Comparator<AttributeValueItem> getComparator()
     {
       // Subclasses may override to impose their own ordering; by default all providers share one
       // comparator.
       return AttributeValueItemComparator.getComparator();
     }
     
   
  /**
   * Validates a user-input String against the selected values
   * of the items returned by <code>getAttributeValueItems()</code>.
   * @param selectedItem the String input.
   * @return true if some item's selected value equals the input;
   * false if the input is null, no item matches, or an item
   * vetoes its selection.
   */
  public boolean validateAttributeValueItem(String selectedItem)
    {
      // Null never matches, even an item created with a null selected value.
      if (selectedItem == null)
        return false;
      try
      {
        // Items are asked in list order and the first equal selected value wins.
        Iterator<AttributeValueItem> it = getAttributeValueItems().iterator();
        
        while (it.hasNext())
        {
          AttributeValueItem item = it.next();
          if (selectedItem.equals(item.selectValue()))
            return true;
        }
      }
      catch(PropertyVetoException e)
      {
        return false;
      }
      return false;
    }
}
