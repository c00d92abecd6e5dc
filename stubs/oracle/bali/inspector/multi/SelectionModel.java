package oracle.bali.inspector.multi;

/**
 * Stand-in for the property inspector widget library: the objects whose
 * properties a multi-object model shows; each selected item is a
 * PropertyModel.
 */
public interface SelectionModel
{
  /**
   * Returns the number of selected items.
   */
  public int getSelectedItemCount();

  /**
   * Returns the selected item at the index.
   */
  public Object getSelectedItem(int index);

  /**
   * Adds a listener of selection changes.
   */
  public void addSelectionListener(SelectionListener listener);

  /**
   * Removes a listener of selection changes.
   */
  public void removeSelectionListener(SelectionListener listener);

  /**
   * Returns a model holding the current items, unaffected by later changes
   * of this one.
   */
  public SelectionModel copyContents();
}
