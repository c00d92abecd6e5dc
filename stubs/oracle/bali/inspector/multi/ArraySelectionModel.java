package oracle.bali.inspector.multi;

import java.util.Vector;

/**
 * Stand-in for the property inspector widget library: a selection model
 * over a fixed list of items.
 */
public class ArraySelectionModel implements SelectionModel
{
  /**
   * @param items the selected items, in order
   */
  public ArraySelectionModel(Vector items)
  {
    _items = items;
  }

  public int getSelectedItemCount()
  {
    return _items.size();
  }

  public Object getSelectedItem(int index)
  {
    return _items.get(index);
  }

  /**
   * Does nothing: the list never changes, so there is nothing to tell.
   */
  public void addSelectionListener(SelectionListener listener)
  {
  }

  /**
   * Does nothing, see {@link #addSelectionListener}.
   */
  public void removeSelectionListener(SelectionListener listener)
  {
  }

  public SelectionModel copyContents()
  {
    return new ArraySelectionModel(new Vector(_items));
  }

  private final Vector _items;
}
