package oracle.bali.xml.model;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

/**
 * <p>Event that indicates that a set has changed.<br />
 * 
 * <p>This event contains a set of objects that have been added or removed and 
 * the set which is being acted upon.</p>
 * 
 * @see SetChangeListener
 */
public class SetChangeEvent
  extends EventObject
{
  /**
   * Creates a new event.<br />
   *
   * <p>
   * @param source the object that's the source of the event
   * @param addedObjects the objects added to the set, or null
   * @param removedObjects the objects removed from the set, or null
   * @see java.util.EventObject#getSource
   */
  public SetChangeEvent(Object source, Set addedObjects, Set removedObjects)
  {
    // The sets are kept as given, not copied, so later changes to them show through the getters.
    super(source);
    _addedObjects = addedObjects;
    _removedObjects = removedObjects;
  }

  /**
   * Gets the objects that were added to the set.<br />
   * 
   * <p>
   * @return the added objects
   */
  public Set getAddedObjects()
  {
    // Null is returned as is, not as an empty set; the count methods treat null as 0.
    if (_addedObjects == null)
      return null;
      
    // The returned view is read-only, but it reflects the underlying set.
    return Collections.unmodifiableSet(_addedObjects);
  }

  /**
   * Gets the objects that were removed from the set.<br />
   * 
   * <p>
   * @return the removed objects
   */
  public Set getRemovedObjects()
  {
    if (_removedObjects == null)
      return null;
      
    return Collections.unmodifiableSet(_removedObjects);    
  }
  
  /**
   * The count of the number of objects that were added.<br />
   * 
   * @return The count of objects added
   */
  public int getAddedCount()
  {
    return (_addedObjects != null) ? _addedObjects.size() : 0;
  }

  /**
   * The count of objects that were removed.<br />
   * 
   * @return The count of objects removed
   */
  public int getRemovedCount()
  {
    return (_removedObjects != null) ? _removedObjects.size() : 0;    
  }

  /** 
   * @return A string consisting of the objects added and removed
   */
  @Override
  public String toString()
  {
    String outString = super.toString();
    // Null or empty sets are left out of the text.
    if (_addedObjects != null && !_addedObjects.isEmpty())
      outString += "\nadded:" + _addedObjects;
    
    if (_removedObjects != null && !_removedObjects.isEmpty())
      outString += "\nremoved:" + _removedObjects;
    
    return outString;
  }

  private final Set _addedObjects;
  private final Set _removedObjects;
}
