package oracle.bali.inspector.multi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.PropertyModelUpdateEvent;

/**
 * Stand-in for the property inspector widget library: a property model
 * showing the properties of all the items of a {@link SelectionModel}, each
 * item being a PropertyModel.  The first item is the primary one: its
 * columns are the columns of this model, and its rows come first.  Without
 * {@link #useUnion} only the properties every item has are shown; with it,
 * the properties any item has.  A row shows the values of the first item
 * that has the property.
 */
public abstract class MultiObjectModel extends PropertyModel
{
  /**
   * Sets the items whose properties are shown.
   */
  public void setSelectionModel(SelectionModel selectionModel)
  {
    _selectionModel = selectionModel;
    _rebuildRows();
    fireTableStructureChanged();
  }

  /**
   * Returns the items whose properties are shown, or null.
   */
  public SelectionModel getSelectionModel()
  {
    return _selectionModel;
  }

  /**
   * Whether the properties of any item are shown, rather than only those
   * every item has.  False by default.
   */
  public boolean useUnion()
  {
    return false;
  }

  @Override
  public Object[] getColumnMapping()
  {
    PropertyModel primary = _getItem(0);
    return (primary == null) ? _NO_COLUMNS : primary.getColumnMapping();
  }

  @Override
  public int getRowCount()
  {
    return _rows.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    RowRef cell = _rows.get(rowIndex);
    int column = _getItemColumn(cell.model, columnIndex);
    return (column < 0) ? DOES_NOT_EXIST : cell.model.getValueAt(cell.row, column);
  }

  /**
   * Sets the value through {@link #setData}, with the id of the column.
   */
  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    try
    {
      setData(getColumnMapping()[columnIndex], rowIndex, value);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Error e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      throw new IllegalStateException(t);
    }
    fireTableRowsUpdated(rowIndex, rowIndex);
  }

  @Override
  public void startRead()
  {
    for (int i = 0; i < _getItemCount(); i++)
      _getItem(i).startRead();
  }

  @Override
  public void stopRead()
  {
    for (int i = 0; i < _getItemCount(); i++)
      _getItem(i).stopRead();
  }

  @Override
  public String getTargetDisplayName()
  {
    PropertyModel primary = _getItem(0);
    return (primary == null) ? null : primary.getTargetDisplayName();
  }

  /**
   * Invalidates the items, then rebuilds the rows.
   */
  @Override
  public void invalidateValueData()
  {
    for (int i = 0; i < _getItemCount(); i++)
      _getItem(i).invalidateValueData();
    _rebuildRows();
    fireTableDataChanged();
  }

  /**
   * Forgets the selection model; the items themselves belong to it.
   */
  @Override
  public void dispose()
  {
    _selectionModel = null;
    _rows.clear();
  }

  /**
   * Sets the value of the column at the row on every item that has the
   * property of the row.
   *
   * @param columnID the id of the column
   * @param rowIndex the row in this model
   * @param value the new value
   */
  protected void setData(Object columnID, int rowIndex, Object value)
    throws Throwable
  {
    Object id = getPropertyID(rowIndex);
    for (int i = 0; i < _getItemCount(); i++)
    {
      PropertyModel item = _getItem(i);
      int row = item.getPropertyIndex(id);
      int column = item.getColumnIndex(columnID);
      if (row >= 0 && column >= 0)
        item.setValueAt(value, row, column);
    }
  }

  /**
   * Tells this model that some columns of its items changed: the rows are
   * read again.
   */
  protected void firePropertyModelUpdate(PropertyModelUpdateEvent event)
  {
    invalidateValueData();
  }

  // ------------------------------------------------------------------------

  private void _rebuildRows()
  {
    _rows.clear();
    int count = _getItemCount();
    if (count == 0)
      return;

    PropertyModel primary = _getItem(0);
    if (count == 1)
    {
      for (int r = 0; r < primary.getRowCount(); r++)
        _rows.add(new RowRef(primary, r));
      return;
    }

    boolean union = useUnion();
    Set<Object> ids = new HashSet<Object>();
    for (int i = 0; i < (union ? count : 1); i++)
    {
      PropertyModel item = _getItem(i);
      for (int r = 0; r < item.getRowCount(); r++)
      {
        Object id = item.getPropertyID(r);
        if (!ids.add(id))
          continue;
        if (union || _isInAllItems(id))
          _rows.add(new RowRef(item, r));
      }
    }
  }

  private boolean _isInAllItems(Object id)
  {
    for (int i = 1; i < _getItemCount(); i++)
    {
      if (_getItem(i).getPropertyIndex(id) < 0)
        return false;
    }
    return true;
  }

  private int _getItemColumn(PropertyModel item, int columnIndex)
  {
    if (item == _getItem(0))
      return columnIndex;
    return item.getColumnIndex(getColumnMapping()[columnIndex]);
  }

  private int _getItemCount()
  {
    return (_selectionModel == null) ? 0 : _selectionModel.getSelectedItemCount();
  }

  private PropertyModel _getItem(int index)
  {
    if (index >= _getItemCount())
      return null;
    return (PropertyModel)_selectionModel.getSelectedItem(index);
  }

  /**
   * A row of this model: a row of one of the items.
   */
  private static final class RowRef
  {
    RowRef(PropertyModel model, int row)
    {
      this.model = model;
      this.row = row;
    }

    final PropertyModel model;
    final int row;
  }

  private static final Object[] _NO_COLUMNS = new Object[0];

  private SelectionModel _selectionModel;
  private final List<RowRef> _rows = new ArrayList<RowRef>();
}
