package oracle.bali.xml.gui.base.inspector;

import java.util.Collection;
import java.util.Map;
import java.util.Observer;
import java.util.WeakHashMap;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.PropertyModelUpdateEvent;
import oracle.bali.inspector.multi.MultiObjectModel;
import oracle.bali.inspector.multi.SelectionModel;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.javatools.util.Pair;

/**
 * Combines the property models of several selected objects into one table, editing through a
 * primary model and forwarding changes from any selected XmlPropertyModel to its own listeners.
 */
public abstract class XmlMultiObjectModel
  extends MultiObjectModel
  implements XmlPropertyModelListener
{
  public XmlMultiObjectModel(PropertyModel primaryPropertyModel)
  {    
    // The primary model is required because rows, the target display name and union decisions are
    // all resolved against it.
    if (primaryPropertyModel == null)
    {
      throw new IllegalStateException("Primary PropertyModel cannot be null");
    }
    
    _primaryPropertyModel = primaryPropertyModel;
  }
  
  //----  MultiObjectModel methods  --------------------------------------------

  public abstract void setSecondaryModelValue(PropertyModel model, Object newValue, int row, int column);

  /**
   * Updates the PropertyModel instances with new value from the edit. The editor uses the column
   * ID as the column. It's converted to the index in the setData() method. This default
   * implementation maps the ID first to the row in the primary model to the row in the
   * corresponding model in the SelectionModel instance.
   * @param columnIdentifier 
   *        column identifier. For most models, this matches the column index. For vector tables like properties,
   *        however, it is the vector index of the object in the list corresponding to the row.
   * @param rowIndex 
   *        row index in the primary model (primary selection). A property must exist on the primary
   *        selected object to be edited.
   * @param newValue 
   *        new value
   * @throws Throwable thrown if something goes awry.
   */
  protected void setData(Object columnIdentifier, int rowIndex, Object newValue)
    throws Throwable
  {
    // This maps the row index in the primary selection model into the target PropertyModel
    // associated with the current table cell editor.
    Pair<PropertyModel, Integer> p = _getTargetInfo(rowIndex);

    if (p != null)
    {
      PropertyModel tm = p.getFirst();
      // From here on rowIndex is the row in the target model, not in this table.
      rowIndex = p.getSecond();
      
      // It's necessary to find the column index every time, because it may have changed, and because
      // the columns of the model on the which the change is made may not be the same as the columns in
      // the primary model!
      int columnIndex  = findColumnIndex(tm, columnIdentifier);

      // A column identifier the target model does not map is silently skipped, but observers are
      // still notified.
      if (columnIndex != -1)
      {
        if (_primaryPropertyModel == tm)
        {
          _primaryPropertyModel.setValueAt(newValue, rowIndex, columnIndex);
        }
        else
        {
          setSecondaryModelValue(tm, newValue, rowIndex, columnIndex);
        }
      }
    }
    
    // Observers are notified after every edit attempt, including ones that found no target or no
    // column.
    notifyObservers();
  }

  //----  Observable methods  -------------------------------------------------

  public void addObserver(Observer o)
  {
    // Observers are held weakly, so an observer nobody else references drops out without
    // removeObserver.
    _observers.put(o, null);
  }

  public void removeObserver(Observer o)
  {
    _observers.remove(o);
  }

  public final void notifyObservers()
  {
    Collection<Observer> observers = _observers.keySet();

    for (Observer k : observers)
    {
      // The map stores no values; the key handed out by the iterator is the observer itself.
      Observer o = k;

      if (o != null)
      {
        // Observers get a null Observable and this model as the argument.
        o.update(null, this);
      }
    }
  }

  //----  MultiObjectModel overrides  -------------------------------------------------

  public void dispose()
  {
    // Listeners are removed before super.dispose() while the selection model is still reachable
    // through getSelectionModel().
    this.updateListenerState(this.getSelectionModel(), false);
    super.dispose();
    
    _observers.clear();
  }

  public void setSelectionModel(SelectionModel newSelectionModel)
  {
    super.setSelectionModel(newSelectionModel);

    // Listeners are added to the new selection only; the items of a previous selection model are
    // not detached here.
    updateListenerState(newSelectionModel, true);
  }

  //----  XmlPropertyModelListener methods  -------------------------------------------------

  public void propertyModelChanged(XmlPropertyModelEvent event)
  {
    // Any change in a selected XmlPropertyModel becomes an update event of this model carrying the
    // original cause.
    firePropertyModelUpdate(new PropertyModelUpdateEvent(new Object[] { event.getCause() }));
  }

  //----  Private and protected methods  -------------------------------------------------

  /**
   * Adds or removes XmlPropertyModelListener instances on the xml property models in the selection
   * model.
   * @param selectionModel multi-object selection model
   * @param add If true, adds the listener. If false, removes the listener.
   */
  private void updateListenerState(SelectionModel selectionModel, boolean add)
  {
    if (selectionModel != null)
    {
      // Track single object changes.
      for (int i = 0; i < selectionModel.getSelectedItemCount(); i++)
      {
        // Every selected item is assumed to be a PropertyModel; any other type throws
        // ClassCastException.
        PropertyModel pm = (PropertyModel)selectionModel.getSelectedItem(i);

        if (pm instanceof XmlPropertyModel)
        {
          XmlPropertyModel tpm = (XmlPropertyModel)pm;

          if (add)
          {
            tpm.addXmlPropertyChangeListener(this);
          }
          else
          {
            tpm.removeXmlPropertyChangeListener(this);
          }
        }
      }
    }
  }

  /**
   * Returns the index in the given model of the column with the given column ID, or -1.
   */
  private int findColumnIndex(PropertyModel tm, Object columnIdentifier)
  {
    // Scans linearly and compares with equals, so columnIdentifier must be non-null.
    Object[] columnMap = tm.getColumnMapping();
    int currNumColumns = columnMap.length;

    for (int k = 0; k < currNumColumns; k++)
    {
      if (columnIdentifier.equals(columnMap[k]))
      {
        return k;
      }
    }
    return -1;
  }
  
  @Override
  public String getTargetDisplayName()
  {
    return this.getPrimaryPropertyModel().getTargetDisplayName();
  }
  
  public PropertyModel getPrimaryPropertyModel()
  {
    return _primaryPropertyModel;
  }
  
  /**
   * Returns false when the primary model's XML selection holds more than one node, which keeps the
   * union from being used.
   */
  public boolean useUnion()
  {
    // Make sure that there is at least on selection.    
    if (_primaryPropertyModel.getRowCount() == 0)
    {
      // This return will be filtered up to the table model logic which will translate all rows in
      // a multiple selection even if all have 0 rows.
      return super.useUnion();
    }

    // The XML context is taken from the first row of the primary model.
    XmlContext context = PropertyModelUtils.getXmlContext(_primaryPropertyModel, 0);

    if (context != null)
    {
      XmlModel model = context.getModel();
      // The read lock is held only while the selection is read, and the finally block releases it
      // even on an early return.
      model.acquireReadLock();

      try
      {
        if (model.getSelection().getSelectedNodesArray().length > 1)
        {
          // This will keep union from being executed.
          return false;
        }
      }
      finally
      {
        model.releaseReadLock();
      }
    }

    return true; // Default union behavior.
  }
  
  /**
   * Finds the first selected PropertyModel containing the property shown at the given row
   * of this model, and that property's index in it; null if there is none.
   */
  private Pair<PropertyModel, Integer> _getTargetInfo(int rowIndex)
  {
    // The pair is filled only on a match; on no match the method returns null, not an empty pair.
    Pair<PropertyModel, Integer> p = new Pair<PropertyModel, Integer>();
    int index = -1;

    // Get the attribute id off the primary property model.
    Object id = this.getValueAt(rowIndex, this.getColumnIndex(PropertyModel.COLUMN_ID));

    if (id != null)
    {
      SelectionModel sm = this.getSelectionModel();

      // Search each of the PropertyModels to see if we intersect.
      for (int i = 0; i < sm.getSelectedItemCount(); i++)
      {
        PropertyModel pm = (PropertyModel)sm.getSelectedItem(i);

        index = pm.getPropertyIndex(id);

        // A property index outside the model's row count is treated as not found, and the search
        // moves on to the next selected model.
        if (index >= 0 && index < pm.getRowCount())
        {
          p.setFirst(pm);
          p.setSecond(index);
          return p;
        }
      }
    }
    return null;
  }
  
  //----  Instance variables  -------------------------------------------------
  
  private final Map<Observer, Observer> _observers = new WeakHashMap<Observer, Observer>(2);
  /**
   * Never null; the constructor enforces it.
   */
  private final PropertyModel           _primaryPropertyModel;
}
