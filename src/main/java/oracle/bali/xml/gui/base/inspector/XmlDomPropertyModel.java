package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.xml.metadata.DerivedXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.util.NameToStringUtils;

import org.w3c.dom.Node;

public class XmlDomPropertyModel extends PropertyModel
{
  public XmlDomPropertyModel(Node ancestor,
                             BaseInspectorGui gui)
  {
    this(ancestor,
         gui.getView().getXmlMetadataResolver().getNodeXmlKey(ancestor),
         gui);
  }

  public XmlDomPropertyModel(Node ancestor,
                             XmlKey ancestorKey,
                             BaseInspectorGui gui)
  {
    this(ancestor, Collections.singletonList(ancestorKey), gui);
  }

  public XmlDomPropertyModel(Node ancestor,
                             List<XmlKey> keys,
                             BaseInspectorGui gui)
  {
    // Every later call reaches the view through this gui. A null gui is rejected now, because a
    // null _gui is also the marker used after disposeModel().
    if (gui == null) throw new IllegalArgumentException("No gui");
    
    //The node is kept until the model is disposed; disposeModel()
    //resets the field to null together with the rows.
    _node = ancestor;
    _gui = gui;
    
    // The first key is the ancestor key and the last one is the inspectable key. An empty list
    // throws here.
    _key = keys.get(0);
    _keys = keys;
    
    // Runs before the constructor returns, so the rows, the lookup maps and the display name
    // already exist for the first query. It takes the read lock through getView(), so the view has
    // to be reachable here.
    _update();
  }

  /**
   * Returns the help topic associated with this layout property model.
   */
  public String getHelpTopic()
  {
    XmlView view = getView();
    if (view == null)
      return null;

    XmlMetadataResolver resolver = view.getXmlMetadataResolver();
    if (resolver == null)
      return null;

    // The help topic is looked up for the ancestor node, not for the inspectable key.
    return resolver.getHelpTopic(_getAncestorNode());
  }

  @Override
  public Object[] getColumnMapping()
  {
    // Double-checked lazy setup of the column mapping, which all instances share. The five extra
    // columns go after the base mapping: with 30 base columns they take indexes 30 to 34 and the
    // array length is 35. The index fields are assigned before _COLUMNS is published, so any
    // thread that sees a non-null _COLUMNS also finds valid indexes.
    if (_COLUMNS == null)
    {
      synchronized (_COLUMNS_LOCK)
      {
        if (_COLUMNS == null)
        {
          Object[] orig = PropertyRowColumnUtils.getColumnMapping();
          Object[] cols = new Object[orig.length + 5];
          System.arraycopy(orig, 0, cols, 0, orig.length);
          int i = orig.length;
          _INDEX_INSPECTOR_GUI = i++;
          _INDEX_ANCESTOR_NODE = i++;
          _INDEX_ANCESTOR_KEY = i++;
          _INDEX_INSPECTABLE_KEY = i++;
          _INDEX_INSPECTABLE_PROMOTION_PATH = i++;
          assert(i == cols.length); // sanity check
          cols[_INDEX_INSPECTOR_GUI] = COLUMN_INSPECTOR_GUI;
          cols[_INDEX_ANCESTOR_NODE] = COLUMN_ANCESTOR_NODE;
          cols[_INDEX_ANCESTOR_KEY] = COLUMN_ANCESTOR_KEY;
          cols[_INDEX_INSPECTABLE_KEY] = COLUMN_INSPECTABLE_KEY;
          cols[_INDEX_INSPECTABLE_PROMOTION_PATH] = COLUMN_INSPECTABLE_PROMOTION_PATH;
          _COLUMNS = cols;
        }
      }
    }

    return _COLUMNS;
  }
  
  @Override
  public int getRowCount()
  {
    return _attrRows.size();
  }

  @Override
  public void startRead()
  {
    // After disposeModel() this does nothing. _lockCount tracks the balance with stopRead, so
    // every startRead has to be paired with one stopRead.
    if (_gui == null)
    {
      return;
    }
    getView().acquireReadLock();
    _lockCount++;
  }

  @Override
  public void stopRead()
  {
    if (_gui == null)
    {
      return;
    }
    getView().releaseReadLock();
    _lockCount--;
  }
  
  /**
   * Returns the value of named property stored at given location.
   * 
   * @param rowIndex The index of the row holding the property.
   * @param columnIndex The unique ID identifying the column.
   * @return Value of named property stored at given location.
   */
  @Override
  public final Object getValueAt(int rowIndex, int columnIndex)
  {
    // A disposed model reports DOES_NOT_EXIST instead of failing on the cleared row list.
    if (_gui == null)
    {
      return DOES_NOT_EXIST;
    }
    
    PropertyRow rowAttrs = getPropertyRow(rowIndex);
    return _getPropertyWithLockIfNeeded(rowAttrs, columnIndex);
  }

  /**
   * Sets the given property model to a new value.
   * @param newValue New value of property at rowIndex.
   * @param rowIndex Index of the property row.
   * @param columnIndex Property column index.
   */
  @Override
  public void setValueAt(Object newValue, int rowIndex, int columnIndex)
  {
    PropertyRow row = getPropertyRow(rowIndex);
    PropertyRow.UpdateResult result;
    switch(columnIndex)
    {
      // Setting the value column to null means unsetting the property, so it is routed through the
      // same path as clearing "is set".
      case 2:
        if (newValue == null)
        {
          result = _setRowIsSet(false, row);
        }
        else
        {
          result = row.setRowValue(newValue);
        }
        break;

      // Only Boolean.FALSE has an effect here. Any other value is ignored by _setRowIsSet.
      case 5:
        result = _setRowIsSet(newValue, row);
        break;
        
      // Databinding values only reach XmlKeyPropertyRow rows.
      case 16:
        // only XmlKey property rows can be databound. For other types
        // of property rows, the action is ignored.
        if(row instanceof XmlKeyPropertyRow)
        {
          result = ((XmlKeyPropertyRow)row).setDataboundValue(newValue);
        }
        else
        {
          result = PropertyRow.UpdateResult.NO_UPDATE;
        }
        break;

      // Only columns 2, 5 and 16 can be written.
      default:
        throw new UnsupportedOperationException();
    }
    _fireEvents(result, row, columnIndex);
  }

  /**
   * Returns a value for the named property stored at given location.
   * 
   * @param columnIndex The unique ID identifying the column.
   * @param propertyID The unique ID identifying the property stored in a table
   * cell of the InspectorGui.
   * @return The value of the property at given location.
   */  
  public Object getPropertyByID(int columnIndex, Object propertyID)
  {
    if (_gui == null)
    {
      return DOES_NOT_EXIST;
    }
    PropertyRow row = getPropertyRow(propertyID);
    if (row != null)
    {
      return _getPropertyWithLockIfNeeded(row, columnIndex);
    }

    return DOES_NOT_EXIST;
  }

  @Override
  public int getColumnIndex(Object columnID)
  {
    // The property ID column is always index 0, matching the key used in _propertyIdToRow.
    if (columnID == PropertyModel.COLUMN_ID)
    {
      return 0;
    }
    return super.getColumnIndex(columnID);
  }

  @Override
  public String getTargetDisplayName()
  {
    return _name;
  }

  /**
   * Clean resources (listeners, references to other UI/model objects, etc.).
   */
  @Override
  public void dispose()
  {
    super.dispose();
    disposeModel();
  }
  
  /**
   * Old rows are disposed before new ones are built, and the table event fires only after _update,
   * so listeners always see the new rows.
   */
  public void invalidateValueData()
  {
    _disposeOldRows();
    getGui().__clearNodeMessages(_getAncestorNode());
    
    // After we have made sure we are in a consistent state, we trigger
    // a model update and fire events.
    _update();

    fireTableDataChanged();
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    if (_gui == null)
    {
      return false;
    }
      
    // A cell is editable only when the base model allows it, the gui allows user edits and the
    // ancestor node is not immutable. The immutability check runs under the read lock.
    boolean editable = super.isCellEditable(row, column);
    
    if (editable)
    {
      editable = _gui.isUserEditable();

      if (editable)
      {
        // Check if this node should not be modified by the user.
        startRead();
        try 
        {
          editable = 
            !getView().getXmlMetadataResolver().isImmutable(_getAncestorNode());
        } 
        finally 
        {
          stopRead();
        }
      }
    }

    return editable;
  }

  @Override
  public String toString()
  {
    return super.toString() + ", node=" + _node;
  }

  /**
   * Refused while _getPropertyWithLockIfNeeded is running, so rows are not torn down under an
   * active read. Afterwards getRowCount returns 0, and the accessors that check _gui return
   * DOES_NOT_EXIST or false.
   */
  public void disposeModel()
  {
    if(isBeingQueried)
    {
      throw new IllegalStateException("PropertyModel cannot be disposed while it's being queried!");
    }
   _disposeOldRows();
   _attrRows = Collections.emptyList();
   _propertyIdToRow.clear();
   _keyToRow.clear();
   _gui = null;
   _node = null;
   _keys = Collections.emptyList();
  }
  
  public Object getMatchingId(Object id)
  {
    if (_gui == null)
    {
      return false;
    }
    if(id instanceof String)
    {
      List<Object> keys = _parseStringPropertyIdToKey((String) id);
      if(!keys.isEmpty())
      {
        PropertyRow row = _getPropertyRow(_getAllKeys(keys));
        return row != null ? row.getColumnValue(0) : null;
      }
    }
    return null;
  }
  
  /**
   * Builds the key list that _getPropertyRow expects: _keys without the ancestor, followed by the
   * parsed keys. For example, _keys [A,B] plus parsed [C] gives [B,C].
   */
  private List<Object> _getAllKeys(List<Object> keys)
  {
    List<Object> allKeys = new ArrayList<Object>((_keys.size() - 1) + keys.size());
    for(int i = 1; i < _keys.size(); i++)
    {
      allKeys.add(_keys.get(i));
    }
    allKeys.addAll(keys);
    return allKeys;
  }
  
  /**
   * The last key picks a candidate row in each owner's map. The row matches only if its owner's
   * promotion path has the same length as keys and every path entry from index 1 on equals the key
   * one position earlier. For example, path [A,B,C] matches keys [B,C,x]. The path's first entry,
   * the ancestor, is never compared, because _getAllKeys drops it.
   */
  private PropertyRow _getPropertyRow(List<Object> keys)
  {
    Object key = keys.get(keys.size()-1);
    PropertyRow row = null;
    Set<PropertyRowOwner> s = _keyToRow.keySet();
    boolean found = false;
    for(PropertyRowOwner pro : s )
    {
      Map<Object, PropertyRow> m =  _keyToRow.get(pro);
      row = m.get(key);
      if(row != null)
      {
        List<XmlKey> promotionPath = row.getOwner().getPromotionPath();
        if(promotionPath.size() == keys.size())
        {
          // With a single key there is no path left to compare, so the length check alone decides
          // the match.
          if(keys.size() == 1)
          {
            found = true;
          }
          else
          {
            int i = 1;
            while(i < promotionPath.size())
            {
              if(promotionPath.get(i).equals(keys.get(i-1)))
              {
                if(i == promotionPath.size()-1)
                {
                  found = true;
                }
                i++;
              }
              else
              {
                break;
              }
            }
          }
        }
      }
      if(found)
      {
        return row;
      }
    }
    return null;
  }
  /**
   * Returns true if the value may be changed from oldValue to newValue.
   * This implementation always returns true.
   * 
   * @param oldValue Old value for property.
   * @param newValue New value for property.
   * @return True if the value is modifiable.
   */  
  public boolean isSettable(final Object oldValue, final Object newValue)
  {  
    return true;
  }
  
  /**
   * Returns a value for the property in the given row and column.
   * Called with a lock. For internal use only.
   *
   * @param row current row data.
   * @param columnIndex The column index.
   * @return Value of given property.
   */
  protected Object getProperty(PropertyRow row, int columnIndex)
  {
    // The _INDEX_ fields start at 0 until the mapping is built. Checking them before that would
    // send column 0 to the inspector gui instead of to the row.
    if (_COLUMNS == null)
    {
      // Make sure static constants are initialized.
      getColumnMapping(); 
    }
    
    if (columnIndex == _INDEX_INSPECTOR_GUI)
    {
      return getGui();
    }
    
    if (columnIndex == _INDEX_ANCESTOR_NODE)
    {
      return _getAncestorNode();
    }
    
    if (columnIndex == _INDEX_ANCESTOR_KEY)
    {
      return _getAncestorKey();
    }
    
    if (columnIndex == _INDEX_INSPECTABLE_KEY)
    {
      return _getInspectableKey();
    }
    
    if (columnIndex == _INDEX_INSPECTABLE_PROMOTION_PATH)
    {
      return _getInspectablePromotionPath();
    }
    
    // Any column that is not one of the five model-level columns is answered by the row itself.
    return row.getColumnValue(columnIndex);
  }

  protected final XmlView getView()
  {
    return _gui.getView();
  }
    
  /**
   * Returns the inspector GUI that created this table 
   * model instance.
   *
   * @return The inspector GUI that created this table 
   * model instance.
   */
  public final BaseInspectorGui getGui()
  {
    return _gui;
  }

  /**
   * Returns the property row located at given row in table.
   *
   * @param rowIndex The index of the row.
   * @return The property row located at given row in table.
   */
  protected final PropertyRow getPropertyRow(int rowIndex)
  {
    return _attrRows.get(rowIndex);
  }

  /**
   * Returns the corresponding class instance of the given property ID.
   * @param propertyId Property identifier.
   * @return Row corresponding to the given property identifier.
   */
  protected final PropertyRow getPropertyRow(Object propertyId)
  {
    return _propertyIdToRow.get(propertyId);
  }

  /**
   * Returns the DOM ancestor node associated with this PropertyModel.
   * 
   * @return the DOM ancestor node associated with this PropertyModel
   */
  private Node _getAncestorNode()
  {
    return _node;
  }
  
  /**
   * Returns the XML key ancestor associated with this layout property
   * model.
   *
   * @return the XML key ancestor associated with this layout property
   *         model
   */
  private XmlKey _getAncestorKey()
  {
    return _key;
  }

  /**
   * Returns the inspectable key associated with this layout property model.
   *
   * @return the inspectable key associated with this layout property model
   */
  private XmlKey _getInspectableKey()
  {
    // With a single key this is the same key as _key.
    return _keys.get(_keys.size() - 1);
  }

  private List<XmlKey> _getInspectablePromotionPath()
  {
    return _keys;
  }

  private Object _getPropertyWithLockIfNeeded(PropertyRow row, int columnIndex)
  {
    if (_gui == null)
    {
      return DOES_NOT_EXIST;
    }

    // This flag is what disposeModel checks. It is cleared in finally even when getProperty
    // throws.
    isBeingQueried = true;
    startRead();
    try 
    {
      return getProperty(row, columnIndex);
    } 
    finally 
    {
      stopRead();
      isBeingQueried = false;
    }
  }

   
  private int _getPropertyIndex(PropertyRow row)
  {
    return _attrRows.indexOf(row);
  }

  /**
   * Fires the events based on the result of the table and/or
   * model update operation.
   * Called with lock.
   * 
   * @param result Result of the table and/or model update operation.
   * @param row current row data.
   * @param columnIndex The column index at which this property exists
   * in the table model.
   */
  private void _fireEvents(PropertyRow.UpdateResult result, PropertyRow row, 
                         int columnIndex)
  {
    // INVALIDATE_MODEL rebuilds every row and fires a full data change. Any other result fires
    // nothing.
    switch (result) 
    {
      case INVALIDATE_CELL :
        fireTableCellUpdated(_getPropertyIndex(row), columnIndex);
        break;
    
      case INVALIDATE_MODEL :
        invalidateValueData();
        break;
    }
  }

  private void _disposeOldRows()
  {
    
    // dispose old rows
    for (int i = 0; i < _attrRows.size(); ++i)
    {
      PropertyRow row = _attrRows.get(i);
      row.dispose();
    }

  }

  private void _update()
  {
    // The read lock covers the whole rebuild, so the document cannot change while the rows are
    // being read.
    startRead();
    try 
    {
      // 0. Clean up.. if there's anything to clean
      String oldName = _name;
      _name = null;

      // 1. Update _propertyIdToRow and _name cache values

      Node targetNode = _node;
      XmlKey nodeKey = _key;
      short nodeType = nodeKey.getNodeType();

      // All rows built here share this one owner. Rows from __createPropertyRows may report other
      // owners, which is why _keyToRow is grouped by each row's own owner.
      PropertyRowOwner owner = 
          new PropertyRowOwner(getGui(), targetNode, nodeKey, _keys);

      List<? extends PropertyRow> propertyRows;
      // Element nodes get their rows from the gui. Attribute, text, CDATA and comment nodes get
      // one value row. A processing instruction gets a target row followed by a data row. Any
      // other node type gets no rows.
      switch (nodeType)
      {
        case Node.ELEMENT_NODE:
          propertyRows = getGui().__createPropertyRows(owner);
          break;
        case Node.ATTRIBUTE_NODE:  // fall through
        case Node.TEXT_NODE:       // fall through
        case Node.CDATA_SECTION_NODE:  // fall through
        case Node.COMMENT_NODE:
          propertyRows = Collections.singletonList(
            new XmlKeyPropertyRow(getGui(), nodeKey, targetNode, owner));
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          List<PropertyRow> l = new ArrayList<PropertyRow>(2);
          PropertyRow targetRow = new ProcessingInstructionTargetPropertyRow(getGui(), nodeKey, 
                                                          targetNode, owner);
          PropertyRow dataRow = new XmlKeyPropertyRow(getGui(), nodeKey, targetNode, owner);
          l.add(targetRow);
          l.add(dataRow);
          propertyRows = l;
          break;
        default:
          propertyRows = Collections.emptyList();
          break;
      }

      // Both maps are rebuilt from scratch so that no entry points at a row from an earlier build.
      // When two rows share an ID or a key, the later row replaces the earlier one.
      _propertyIdToRow.clear();
      _keyToRow.clear();
      _attrRows = propertyRows;

      for(int i = 0; i < _attrRows.size(); i++)
      {
        PropertyRow row = _attrRows.get(i);
        // Column 0 is the property ID that getPropertyByID looks up.
        _propertyIdToRow.put(row.getColumnValue(0), row);
        PropertyRowOwner o = row.getOwner();
        Map<Object, PropertyRow> props = _keyToRow.get(o);
        if(props == null)
        {
          props = new HashMap<Object, PropertyRow>(35);
        }
        // Rows are indexed by their column 39 value within their owner. _getPropertyRow searches
        // this map.
        props.put(row.getColumnValue(39), row);
        _keyToRow.put(o, props);
      }
      _name = _getName();
      // No change event is fired when no name could be resolved.
      if (_name != null)
        firePropertyChanged("targetDisplayName", oldName, _name);
    }
    finally
    {
      stopRead();
    }
  }

  /**
   * When _keys holds a single key, the inspected node is the ancestor node itself, so its display
   * name comes from the node. Otherwise it comes from the inspectable key.
   */
  private String _getName()
  {
    if (_gui == null)
    {
      return null;
    }
      
    startRead();
    try 
    {
      Node n = null;
      if(_keys.size() == 1)
      {
        n = _getAncestorNode();
      }
      XmlMetadataResolver resolver = getView().getXmlMetadataResolver();
      return n != null ?
          resolver.getMediumDisplayName(_getAncestorNode()) :
          resolver.getMediumDisplayName(_getInspectableKey());
    } 
    finally 
    {
      stopRead();
    }
  }

  /**
   * Sets the 'is set' property corresponding to the given property row.
   *
   * @param value only Boolean.FALSE has an effect. Anything else is ignored.
   * @param row   attribute property details
   */
  private PropertyRow.UpdateResult _setRowIsSet(Object value, PropertyRow row)
  {
    // The "is set" property can only be toggled to false.
    // Toggling it to true makes no sense, since it's state
    // is supposed to match exactly whether an attribute
    // physically appears in the document.
    if (Boolean.FALSE.equals(value))
    {
      // The value is reset only when the attribute is currently set. Resetting changes the row
      // set, so the whole model has to be rebuilt.
      boolean isSet = Boolean.TRUE.equals(row.getColumnValue(5));
      if (isSet)
      {
        row.setDefaultRowValue();
        return PropertyRow.UpdateResult.INVALIDATE_MODEL;
      }
    }
    return PropertyRow.UpdateResult.NO_UPDATE;
  }

  /**
   * Return the keys corresponding to {@code str}.
   * The XmlKeys are derived from the key returned from
   * {@code getInspectableKey()}
   *
   * @param str the string property ID to parse
   *
   * @return keys corresponding to {@code str}
   */
  private List<Object> _parseStringPropertyIdToKey(String str)
  {
    // Walks str using index[0] as a cursor that the parser advances. A single space between keys
    // is skipped. A leading "+" marks annotation keys, which are collected as element QNames with
    // no derived key built. Unprefixed names resolve to the inspectable key's namespace.
    XmlKey targetKey = _getInspectableKey();
    XmlKey derivedKey = null;
    List<Object> keys = new ArrayList();
    boolean isAnnotation = str.startsWith("+");
    if(isAnnotation)
    {
      str = str.substring(1);
    }
    try
    {
      int[] index = {0};
      while(index[0] < str.length())
      {
        if(str.charAt(index[0]) == ' ')
        {
          index[0]++;
        }
        XmlKey parsedKey = NameToStringUtils.parseXmlKeyWithPrefixMappings(
                             Collections.singletonMap((String)null,
                                                                targetKey.getNamespace()),
                             str,
                             index);
        if(parsedKey != null)
        {
          if(isAnnotation)
          {
            keys.add(parsedKey.getElementQName());
            continue;
          }
          else
          {
            if(parsedKey.getNodeType() == Node.ATTRIBUTE_NODE)
            {
              // An attribute belongs to the most recently parsed key, or to the inspectable key
              // when it comes first.
              XmlKey baseKey = keys.isEmpty() ?
                               targetKey : (XmlKey)keys.get(keys.size() - 1);
              derivedKey =
                  DerivedXmlKey.createAttributeKey(getGui().getGuiContext().getGrammarResolver(),
                                                   baseKey, parsedKey.getAttributeQName());
            }
            else if(parsedKey.getNodeType() == Node.ELEMENT_NODE)
            {
              // Element keys are always derived from the inspectable key, never from earlier
              // parsed keys.
              derivedKey =
                  DerivedXmlKey.createElementKey(getGui().getGuiContext().getGrammarResolver(),
                                                 targetKey, parsedKey.getElementQNamePath());
            }
            else
            {
               getGui().getLogger().log(Level.WARNING,
                            "Unexpected key type parsed from {0}; key={1}",
                            new Object[]{str,parsedKey});
            }
            keys.add(derivedKey);
          }
        }
      }
    }
    catch(NameToStringUtils.ParseException e)
    {
      // On a parse failure, the keys parsed before the failure are still returned.
      Logger logger = getGui().getLogger();
      if(logger.isLoggable(Level.FINER))
      {
        logger.log(Level.FINER, "Failed to parse to property ID: " + str, e);
      }
    }
    return keys;
  }

  /**
   * Returns the comparator used to order the property rows, as
   * supplied by the inspector GUI.
   * 
   * @return Comparator<PropertyRow>
   */
  public final Comparator<PropertyRow> getRowComparator()
  {
    return getGui().__getRowComparator();
  }
  
  //
  // Private enums, types, values etc.
  //
  
  private static enum XmlSpecificColumns
  {
    COLUMN_IS_DATABOUND,
    COLUMN_SUPPORTS_DATABINDING,
    COLUMN_HELP_TOPIC,
    COLUMN_NODE,
    COLUMN_IS_REQUIRED,
    COLUMN_IS_COMMON,
    COLUMN_IS_SET,
    COLUMN_DISPLAY_ORDER,
    COLUMN_IS_PREFERRED,
    COLUMN_IS_FAVORITE,
    COLUMN_XMLKEY,
    COLUMN_IS_DEPRECATED,
    COLUMN_TOOLTIP,
    COLUMN_HIDDEN_IN_PROPERTIES_DIALOG,
    COLUMN_ENUMERATED_VALUES_INFO,
    COLUMN_DEFAULT_VALUE,
    COLUMN_INSPECTOR_GUI,
    COLUMN_TARGET_NODE,
    COLUMN_TARGET_KEY,
    COLUMN_IS_CUSTOMIZED_AT_TIP,
    COLUMN_NEAREST_ANCESTOR_NODE,
    COLUMN_OWNER_NODE,
    COLUMN_OWNER_KEY,
    COLUMN_ATTRIBUTE_VALUE_ITEM_PROVIDER,
    COLUMN_KEY,
    COLUMN_INSPECTABLE_KEY,  
    COLUMN_INSPECTABLE_PROMOTION_PATH;
  }
  
  //
  // Public constants and variables
  //
  
  public static final Object COLUMN_IS_DATABOUND =
    XmlSpecificColumns.COLUMN_IS_DATABOUND;
  
  public static final Object COLUMN_SUPPORTS_DATABINDING =
    XmlSpecificColumns.COLUMN_SUPPORTS_DATABINDING;

  /**
   * Unique identifier for the help topic column.
   */
  public static final Object COLUMN_HELP_TOPIC =
    XmlSpecificColumns.COLUMN_HELP_TOPIC;

  /**
   * Unique identifier for the node column.
   */  
  public static final Object COLUMN_NODE =
    XmlSpecificColumns.COLUMN_NODE;
  
  /**
   * Unique identifier for the required column in the inspector table.
   */
  public static final Object COLUMN_IS_REQUIRED =
    XmlSpecificColumns.COLUMN_IS_REQUIRED;

  /**
  * Unique identifier for the common column.
   */
  public static final Object COLUMN_IS_COMMON =
    XmlSpecificColumns.COLUMN_IS_COMMON;
  
  /**
   * Unique identifier for the is set column.
   */
  public static final Object COLUMN_IS_SET =
    XmlSpecificColumns.COLUMN_IS_SET;

  /**
   * Unique identifier for the display order column.
   */
  public static final Object COLUMN_DISPLAY_ORDER =
    XmlSpecificColumns.COLUMN_DISPLAY_ORDER;
  
  /**
   * Unique identifier for the preferred column.
   */
  public static final Object COLUMN_IS_PREFERRED =
    XmlSpecificColumns.COLUMN_IS_PREFERRED;

  /**
   * Unique identifier for the favorite column.
   */
  public static final Object COLUMN_IS_FAVORITE =
    XmlSpecificColumns.COLUMN_IS_FAVORITE;

   /**
   * Unique identifier for the XmlKey column.
   *
   */
  public static final Object COLUMN_XMLKEY =
    XmlSpecificColumns.COLUMN_XMLKEY;

  /**
   * Property ID denoting whether the property is deprecated (if true).
   */
  public static final Object COLUMN_IS_DEPRECATED =
    XmlSpecificColumns.COLUMN_IS_DEPRECATED;
  
  /**
   * Property ID denoting the property tooltip.
   */
  public static final Object COLUMN_TOOLTIP =
    XmlSpecificColumns.COLUMN_TOOLTIP;

  /**
   * Property ID denoting whether the property is hidden from the properties dialog.
   */
  public static final Object COLUMN_HIDDEN_IN_PROPERTIES_DIALOG =
    XmlSpecificColumns.COLUMN_HIDDEN_IN_PROPERTIES_DIALOG;
  
  /**
   * Property denoting enumerated values information about the property
   */
  public static final Object COLUMN_ENUMERATED_VALUES_INFO =
    XmlSpecificColumns.COLUMN_ENUMERATED_VALUES_INFO;

  /**
   * Property ID that isolates the default property value as declared in the
   * XML schemas.
   *
   */
  public static final Object COLUMN_DEFAULT_VALUE =
    XmlSpecificColumns.COLUMN_DEFAULT_VALUE;

  /**
   * Property ID that isolates inspector gui that reads and writes it.
   *
   */
  public static final Object COLUMN_INSPECTOR_GUI =
    XmlSpecificColumns.COLUMN_INSPECTOR_GUI;
  
  /**
   * Property ID that isolates the ancestor node of this row.
   *
   */
  public static final Object COLUMN_ANCESTOR_NODE=
    XmlSpecificColumns.COLUMN_TARGET_NODE;
  
  /**
   * Property ID that isolates the ancestor XmlKey of this row.
   *
   */
  public static final Object COLUMN_ANCESTOR_KEY=
    XmlSpecificColumns.COLUMN_TARGET_KEY;
  
  /**
   * Property denoting whether a node has any customizations at its tip
   */
  public static final Object COLUMN_IS_CUSTOMIZED_AT_TIP =
    XmlSpecificColumns.COLUMN_IS_CUSTOMIZED_AT_TIP;
  
  /**
   * Property ID that isolates the nearest ancestor node of this row.
   *
   */
  public static final Object COLUMN_NEAREST_ANCESTOR_NODE=
    XmlSpecificColumns.COLUMN_NEAREST_ANCESTOR_NODE;
  
  public static final Object COLUMN_OWNER_NODE=
    XmlSpecificColumns.COLUMN_OWNER_NODE;

  public static final Object COLUMN_OWNER_KEY=
    XmlSpecificColumns.COLUMN_OWNER_KEY;
  
  /**
   * Property ID that isolates the string displayed in an attribute value
   * list item.
   */
  public static final Object COLUMN_ATTRIBUTE_VALUE_ITEM_PROVIDER =
    XmlSpecificColumns.COLUMN_ATTRIBUTE_VALUE_ITEM_PROVIDER;

  public static final Object COLUMN_KEY =
    XmlSpecificColumns.COLUMN_KEY;
  
  public static final Object COLUMN_INSPECTABLE_KEY =
    XmlSpecificColumns.COLUMN_INSPECTABLE_KEY;
    
  public static final Object COLUMN_INSPECTABLE_PROMOTION_PATH =
    XmlSpecificColumns.COLUMN_INSPECTABLE_PROMOTION_PATH;

  //
  // Private variables
  //
  private boolean isBeingQueried = false;


  /* node for this inspector. If non-null, it was valid at the time of creation. */
  private Node _node;

  /* key of the ancestor node */
  private XmlKey _key;
 
  /**
   * The list of keys identifying the node promotion path.
   * The last key is the inspectable key.
   * If _keys only contains a single inspectable key, that means the inspectable
   * node is also the ancestor node.
   */
  private List<XmlKey> _keys;
  
  private transient String _name;
 
  private transient List<? extends PropertyRow> _attrRows;
  
  private BaseInspectorGui _gui;
  
  private transient int _lockCount;
  
  /**
   * The maps hold entries keyed by the current rows. _update clears and refills them, and
   * disposeModel clears them.
   */
  private final transient ConcurrentHashMap<Object, PropertyRow> _propertyIdToRow =
    new ConcurrentHashMap<Object, PropertyRow>();
  private final Map<PropertyRowOwner, Map<Object, PropertyRow>> _keyToRow =
    new HashMap<PropertyRowOwner, Map<Object, PropertyRow>>(5);
  private static Object[] _COLUMNS;
  private static int _INDEX_INSPECTOR_GUI;
  private static int _INDEX_ANCESTOR_NODE;
  private static int _INDEX_ANCESTOR_KEY;
  private static int _INDEX_INSPECTABLE_KEY;
  private static int _INDEX_INSPECTABLE_PROMOTION_PATH;
  private static Object _COLUMNS_LOCK = new Object();
 }
