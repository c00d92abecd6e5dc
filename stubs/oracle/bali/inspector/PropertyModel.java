package oracle.bali.inspector;

import java.beans.PropertyChangeSupport;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the property inspector widget library: the model of the
 * rows and columns of properties an inspector shows.  Each row is one
 * property; each column holds one aspect of it (name, value, editor...),
 * identified by the column ids of {@link #getColumnMapping}.
 */
public abstract class PropertyModel extends AbstractTableModel
{
  /**
   * Returns the ids of the columns, in column index order.
   */
  public abstract Object[] getColumnMapping();

  /**
   * Returns the number of columns of the mapping.
   */
  @Override
  public int getColumnCount()
  {
    return getColumnMapping().length;
  }

  /**
   * Called before a series of reads; does nothing by default.
   */
  public void startRead()
  {
  }

  /**
   * Called after a series of reads; does nothing by default.
   */
  public void stopRead()
  {
  }

  /**
   * Returns the index of the column with the given id, or -1.
   */
  public int getColumnIndex(Object columnID)
  {
    Object[] columns = getColumnMapping();
    for (int i = 0; i < columns.length; i++)
    {
      if (columns[i].equals(columnID))
        return i;
    }
    return -1;
  }

  /**
   * Returns the value of the column with the given id at the row, or null
   * if the model has no such column or the value does not exist.
   */
  public Object getData(Object columnID, int row)
  {
    int column = getColumnIndex(columnID);
    if (column < 0)
      return null;

    Object value = getValueAt(row, column);
    return (value == DOES_NOT_EXIST) ? null : value;
  }

  /**
   * Returns whether the column with the given id holds Boolean.TRUE at the row.
   */
  public boolean getBooleanData(Object columnID, int row)
  {
    return Boolean.TRUE.equals(getData(columnID, row));
  }

  /**
   * Returns the id of the property at the row.
   */
  public Object getPropertyID(int row)
  {
    return getData(COLUMN_ID, row);
  }

  /**
   * Returns the name of the property at the row.
   */
  public String getPropertyName(int row)
  {
    Object name = getData(COLUMN_NAME, row);
    return (name == null) ? null : name.toString();
  }

  /**
   * Returns the group of the property at the row, or null.
   */
  public PropertyGroup getPropertyGroup(int row)
  {
    Object group = getData(COLUMN_GROUP, row);
    return (group instanceof PropertyGroup) ? (PropertyGroup)group : null;
  }

  /**
   * Returns whether the property at the row can be written.
   */
  public boolean isPropertyWritable(int row)
  {
    return getBooleanData(COLUMN_IS_WRITABLE, row);
  }

  /**
   * Sets the value of the property at the row.
   */
  public void setPropertyValue(int row, Object value)
  {
    setValueAt(value, row, getColumnIndex(COLUMN_VALUE));
  }

  /**
   * Returns the row of the property with the given id, or -1.
   */
  public int getPropertyIndex(Object propertyID)
  {
    int count = getRowCount();
    for (int i = 0; i < count; i++)
    {
      Object id = getPropertyID(i);
      if (id != null && id.equals(propertyID))
        return i;
    }
    return -1;
  }

  /**
   * Only the value column of a writable property is editable.
   */
  @Override
  public boolean isCellEditable(int row, int column)
  {
    return column == getColumnIndex(COLUMN_VALUE) && isPropertyWritable(row);
  }

  /**
   * Returns the display name of the object whose properties are shown, or
   * null.
   */
  public String getTargetDisplayName()
  {
    return null;
  }

  /**
   * Drops any cached values and tells the listeners that all values may
   * have changed.
   */
  public void invalidateValueData()
  {
    fireTableDataChanged();
  }

  /**
   * Releases the model; does nothing by default.
   */
  public void dispose()
  {
  }

  /**
   * Tells the property change listeners that a bound property changed.
   */
  protected void firePropertyChanged(String name, Object oldValue, Object newValue)
  {
    _propertySupport.firePropertyChange(name, oldValue, newValue);
  }

  // ------------------------------------------------------------------------

  /**
   * The standard column ids.
   */
  private static enum StandardColumn
  {
    ID, DISPLAY_NAME, VALUE, EDITOR_FACTORY, DISPLAY_VALUE, GROUP, IS_EXPERT,
    IS_HIDDEN, IS_READABLE, IS_WRITABLE, DESCRIPTION, IS_DRILLABLE, MODEL, NAME,
    VALUE_CLASS, VALIDATION_ISSUES, ACTIONS, EDITOR_FACTORY_2, ICON_TOOLTIP
  }

  /**
   * Value of a cell that does not exist for the row.
   */
  public static final Object DOES_NOT_EXIST = new Object()
  {
    @Override
    public String toString()
    {
      return "DOES_NOT_EXIST";
    }
  };

  /** Column of the property id. */
  public static final Object COLUMN_ID = StandardColumn.ID;
  /** Column of the name shown for the property. */
  public static final Object COLUMN_DISPLAY_NAME = StandardColumn.DISPLAY_NAME;
  /** Column of the property value. */
  public static final Object COLUMN_VALUE = StandardColumn.VALUE;
  /** Column of the property's editor. */
  public static final Object COLUMN_EDITOR_FACTORY = StandardColumn.EDITOR_FACTORY;
  /** Column of the text shown for the value. */
  public static final Object COLUMN_DISPLAY_VALUE = StandardColumn.DISPLAY_VALUE;
  /** Column of the property's PropertyGroup. */
  public static final Object COLUMN_GROUP = StandardColumn.GROUP;
  /** Column telling whether the property is for experts. */
  public static final Object COLUMN_IS_EXPERT = StandardColumn.IS_EXPERT;
  /** Column telling whether the property is hidden. */
  public static final Object COLUMN_IS_HIDDEN = StandardColumn.IS_HIDDEN;
  /** Column telling whether the property is readable. */
  public static final Object COLUMN_IS_READABLE = StandardColumn.IS_READABLE;
  /** Column telling whether the property is writable. */
  public static final Object COLUMN_IS_WRITABLE = StandardColumn.IS_WRITABLE;
  /** Column of the property's description. */
  public static final Object COLUMN_DESCRIPTION = StandardColumn.DESCRIPTION;
  /** Column telling whether the property has sub-properties. */
  public static final Object COLUMN_IS_DRILLABLE = StandardColumn.IS_DRILLABLE;
  /** Column of the model of the sub-properties. */
  public static final Object COLUMN_MODEL = StandardColumn.MODEL;
  /** Column of the property name. */
  public static final Object COLUMN_NAME = StandardColumn.NAME;
  /** Column of the class of the value. */
  public static final Object COLUMN_VALUE_CLASS = StandardColumn.VALUE_CLASS;
  /** Column of the issues of the value. */
  public static final Object COLUMN_VALIDATION_ISSUES = StandardColumn.VALIDATION_ISSUES;
  /** Column of the List of ActionGroups of the property. */
  public static final Object COLUMN_ACTIONS = StandardColumn.ACTIONS;
  /** Column of the property's PropertyEditorFactory2. */
  public static final Object COLUMN_EDITOR_FACTORY_2 = StandardColumn.EDITOR_FACTORY_2;
  /** Column of the tooltip of the property's icon. */
  public static final Object COLUMN_ICON_TOOLTIP = StandardColumn.ICON_TOOLTIP;

  private final PropertyChangeSupport _propertySupport = new PropertyChangeSupport(this);
}
