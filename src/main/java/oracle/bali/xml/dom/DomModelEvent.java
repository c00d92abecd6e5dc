package oracle.bali.xml.dom;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.share.PropertyChange;
import oracle.bali.xml.util.CollectionUtils;

import org.w3c.dom.Node;

/**
 * Description of modifications that were made to a DomModel. This event
 * encodes the change flags, DOM changes and property changes for an event.
 */
public final class DomModelEvent
  extends EventObject
{
  public DomModelEvent( DomModel                 model,
                        Node                     changeRoot,
                        int                      changeFlags,
                        List                     domChanges,
                        Map                      propertyChangeMap,
                        NodeChangeDetails        details)
  {
    super(model);

    // The event always has a model, and getDomModel never returns null.
    if (model == null) throw new IllegalArgumentException("DOM model required");

    // details are never null, so clients don't need to null check
    if (details == null) details = NodeChangeDetails.NO_DETAILS_AVAILABLE;
    
    this._domModel = model;
    this._changeRoot = changeRoot;    
    this._details = details;
    
    // With no change root, only the added and moved bits are cleared. Removed, attribute,
    // character and property bits survive. For example, flags 7 (added, removed and moved) become
    // 2. A caller's PROPERTIES_CHANGED_FLAG is kept here even when the map is empty.
    if (changeRoot == null)
    {
        // clear the added and moved flags
       changeFlags &= ~(NODES_ADDED_FLAG | NODES_MOVED_FLAG);
    }
    else // changeRoot != null
    {
      // clear all property flags
      changeFlags &= DOM_TREE_FLAGS;
    }

    // protect this event from later modifications of the caller's map
    if (propertyChangeMap == null || propertyChangeMap.isEmpty())
    {
      // Null and empty maps share the immutable empty map, and the property flag is not added.
      propertyChangeMap = Collections.EMPTY_MAP;
    }
    else
    {    
      // With a change root, flags are first masked to DOM_TREE_FLAGS (31), then the property bit
      // is restored only here. For example, 35 (added, removed, property) becomes 3, then 35 again
      // if the map is non-empty.
      propertyChangeMap = CollectionUtils.createUnmodifiableMap(propertyChangeMap);
    
      // now that we know we've been given a non-empty map specify the flag
      changeFlags |= PROPERTIES_CHANGED_FLAG;
    }    
    this._propertyChanges = propertyChangeMap;

    // A null list becomes the immutable empty list, so getDomChanges never returns null.
    if ( domChanges == null)
    {
      domChanges = Collections.EMPTY_LIST;
    }
    else
    {
      domChanges = CollectionUtils.createUnmodifiableList(domChanges);
    }
    this._domChanges = domChanges;

    this._changeFlags = changeFlags;
  }


  public DomModel getDomModel()
  {
    return this._domModel;
  }


  /**
   * Returns the change root described by this event.
   */
  public Node getChangeRoot()
  {
    return this._changeRoot;
  }


  /**
   * Returns the mask of the *_FLAG values for this event.
   */
  public int getChangeFlags()
  {
    return this._changeFlags;
  }


  /**
   * A convenience method for testing if the current DomModelEvent represents
   * a change to the structure of the model.
   */
  public final boolean isDomStructureChanged()
  {
    // DOM_STRUCTURE_FLAGS is 7, so this tests only the added, removed and moved bits.
    return (this.getChangeFlags() & DOM_STRUCTURE_FLAGS) != 0;
  }


  /**
   * A convenience method for testing if the current DomModelEvent represents
   * a change to the structure of the model, to the attributes of its
   * elements, or to its characters.
   */
  public final boolean isDomTreeChanged()
  {
    // DOM_TREE_FLAGS is 31, which adds the attribute and character bits to the structure bits.
    return (this.getChangeFlags() & DOM_TREE_FLAGS) != 0;
  }


  /**
   * Returns whether properties of the associated DomModel have changed.
   */
  public final boolean isPropertyChanged()
  {
    return (this.getChangeFlags() & PROPERTIES_CHANGED_FLAG) != 0;
  }


  /**
   * Convenience method for getting the document property change.
   * 
   * @return the PropertyChange, or null if there is none
   */
  public final PropertyChange getDocumentPropertyChange()
  {
    return this.getPropertyChange(DomModel.DOCUMENT_CHANGED_PROPERTY);
  }


  /**
   * Convenience method for getting the read-only property change.
   *
   * @return the PropertyChange, or null if there is none
   */
  public final PropertyChange getReadOnlyPropertyChange()
  {
    return this.getPropertyChange(DomModel.READONLY_PROPERTY);
  }


  /**
   * Returns the new value of the text buffer modified property change,
   * or false if there is no such change.
   */
  public final boolean isTextBufferModified()
  {
    // A missing text-buffer change reads as false, the same as an explicit change to false.
    PropertyChange pr = getPropertyChange(DomModel.TEXTBUFFER_MODIFIED_PROPERTY);
    if (pr != null)
      return pr.getNewBooleanValue();
    else
      return false;
  }


  /**
   * Returns an immutable map binding property names to PropertyChange objects.
   * The map is never null, though it may be empty if there were no property
   * changes.
   * 
   * @return possibly-empty immutable map.
   */
  public Map getPropertyChanges()
  {
    return this._propertyChanges;
  }


  /**
   * Returns the property change for a given property name.
   *
   * @param propertyName String name, can be a standard DomModel property.
   * @return PropertyChange object possibly null
   */
  public final PropertyChange getPropertyChange( String propertyName)
  {
    return (PropertyChange)getPropertyChanges().get( propertyName);
  }


  /**
   * Returns flag indicating whether a property change of the given name
   * exists in this event.
   */
  public final boolean containsPropertyChange( String propertyName)
  {
    return getPropertyChanges().containsKey(propertyName);
  }


  /**
   * Returns the immutable list of DOM changes, never null.
   */
  public List getDomChanges()
  {
    return this._domChanges;
  }


  /**
   * Returns the node change details, never null.
   *
   * @see NodeChangeDetails
   */
  public NodeChangeDetails getNodeChangeDetails()
  {
    return this._details;
  }


  public String toString()
  {
    String outString = super.toString();

    if (_changeRoot != null)
      outString = outString + "root: " + _changeRoot;

    int changeFlags = _changeFlags;

    if (changeFlags != 0)
    {
      outString = outString + "Changes:[";

      if ((changeFlags & NODES_ADDED_FLAG) != 0)
        outString = outString + "Nodes+ ";

      if ((changeFlags & NODES_REMOVED_FLAG) != 0)
        outString = outString + "Nodes- ";

      if ((changeFlags & NODES_MOVED_FLAG) != 0)
        outString = outString + "Nodes Moved ";

      if ((changeFlags & ATTRIBUTES_CHANGED_FLAG) != 0)
        outString = outString + "Attr+- ";

      if ((changeFlags & CHARACTERS_CHANGED_FLAG) != 0)
        outString = outString + "Chars+- ";

      if ((changeFlags & PROPERTIES_CHANGED_FLAG) != 0)
        outString = outString + "Prop changed";

      outString = outString + "]";
    }

    if (!_propertyChanges.isEmpty())
      outString = outString + "\nproperty changes: " + _propertyChanges;

    if (!_domChanges.isEmpty())
      outString = outString + "\nDOM changes: " + _domChanges;

    // An identity test against the shared sentinel; only real details are printed.
    if (_details != NodeChangeDetails.NO_DETAILS_AVAILABLE)
      outString = outString + "\nDetails: " + _details;

    return outString;
  }


  private final DomModel _domModel;
  private final Node _changeRoot;
  private final int _changeFlags;
  private final Map _propertyChanges;
  private final List _domChanges;
  private final NodeChangeDetails _details;

  /**
   * Bit flags describing the kinds of changes in a DomModelEvent.
   */
  public static final int NODES_ADDED_FLAG              = 1 << 0;
  /**
   * Each flag is one bit: added 1, removed 2, moved 4, attributes 8, characters 16, properties 32.
   * They can be combined with OR.
   */
  public static final int NODES_REMOVED_FLAG            = 1 << 1;
  public static final int NODES_MOVED_FLAG              = 1 << 2;
  public static final int ATTRIBUTES_CHANGED_FLAG       = 1 << 3;
  public static final int CHARACTERS_CHANGED_FLAG       = 1 << 4;
  public static final int PROPERTIES_CHANGED_FLAG       = 1 << 5;

  public static final int DOM_STRUCTURE_FLAGS           = NODES_ADDED_FLAG |
                                                          NODES_REMOVED_FLAG |
                                                          NODES_MOVED_FLAG;
  
  public static final int DOM_TREE_FLAGS                = DOM_STRUCTURE_FLAGS |
                                                          ATTRIBUTES_CHANGED_FLAG |
                                                          CHARACTERS_CHANGED_FLAG;  
}
