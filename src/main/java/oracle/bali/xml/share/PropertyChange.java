package oracle.bali.xml.share;

import java.beans.PropertyChangeEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * An immutable record of a change of a named property from an old value to
 * a new value.  Unlike a PropertyChangeEvent it has no source, so changes
 * gathered during a transaction can be kept in maps keyed by property name
 * and merged.
 */
public final class PropertyChange
{
  /**
   * Creates a change with the name and values of the event.
   */
  public PropertyChange(PropertyChangeEvent event)
  {
    this(event.getPropertyName(), event.getOldValue(), event.getNewValue());
  }

  /**
   * Creates a change of the named property.
   *
   * @param propertyName the name of the property
   * @param oldValue the value before the change; may be null
   * @param newValue the value after the change; may be null
   */
  public PropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  /**
   * Returns a change of the named property, or null if the old and new
   * values are equal (both null included), that is, if nothing changed.
   */
  public static PropertyChange getPropertyChange(
    String propertyName,
    Object oldValue,
    Object newValue)
  {
    // Two null values count as equal, so a change from null to null yields no change.
    if (_equals(oldValue, newValue))
    {
      return null;
    }

    return new PropertyChange(propertyName, oldValue, newValue);
  }

  /**
   * Merges two maps of property name to PropertyChange, the changes in the
   * second map happening after those in the first.  A property changed in
   * both maps gets one change from the first old value to the second new
   * value; if those values are equal the property did not change overall
   * and is dropped.
   *
   * @param firstChanges the earlier changes; may be null
   * @param laterChanges the later changes; may be null
   * @param target the map to merge into, usually <code>firstChanges</code>
   *   itself; if null, the inputs are left unchanged and a new map is
   *   returned unless one of them is empty
   * @return the merged map: <code>target</code> if it is not null, otherwise
   *   <code>firstChanges</code> if there are no later changes, otherwise a new
   *   map
   */
  public static Map<String, PropertyChange> mergePropertyChangeMaps(
    Map<String, PropertyChange> firstChanges,
    Map<String, PropertyChange> laterChanges,
    Map<String, PropertyChange> target)
  {
    // A null map and an empty map are treated alike.
    boolean noFirst = (firstChanges == null) || firstChanges.isEmpty();
    boolean noLater = (laterChanges == null) || laterChanges.isEmpty();

    Map<String, PropertyChange> merged;

    if (target != null)
    {
      merged = target;

      // Entries already in a separate target map count as earlier changes as well.
      if (!noFirst && (firstChanges != target))
      {
        merged.putAll(firstChanges);
      }
    }
    else if (noLater)
    {
      // This returns firstChanges itself, possibly null or empty, not a copy.
      return firstChanges;
    }
    else if (noFirst)
    {
      // a copy, so that the caller may later change the result in place
      return new HashMap<String, PropertyChange>(laterChanges);
    }
    else
    {
      // A copy, so neither input is changed.
      merged = new HashMap<String, PropertyChange>(firstChanges);
    }

    if (!noLater)
    {
      for (Map.Entry<String, PropertyChange> entry : laterChanges.entrySet())
      {
        String name = entry.getKey();
        PropertyChange laterChange = entry.getValue();
        PropertyChange firstChange = merged.get(name);

        if (firstChange == null)
        {
          merged.put(name, laterChange);
        }
        else
        {
          // The later change's old value is ignored. For example, a: 1→2 then 2→3 becomes 1→3,
          // while 1→2 then 2→1 gives null and the property is dropped.
          PropertyChange change = getPropertyChange(name, firstChange.getOldValue(),
                                                    laterChange.getNewValue());

          if (change == null)
          {
            merged.remove(name);
          }
          else
          {
            merged.put(name, change);
          }
        }
      }
    }

    return merged;
  }

  /**
   * Returns the name of the changed property.
   */
  public String getPropertyName()
  {
    return _propertyName;
  }

  /**
   * Returns the value before the change.
   */
  public Object getOldValue()
  {
    return _oldValue;
  }

  /**
   * Returns the value after the change.
   */
  public Object getNewValue()
  {
    return _newValue;
  }

  /**
   * Returns the new value as a boolean: true only if it is Boolean.TRUE.
   */
  public boolean getNewBooleanValue()
  {
    return Boolean.TRUE.equals(_newValue);
  }

  @Override
  public String toString()
  {
    return "PropertyChange[" + _propertyName + ": " + _oldValue + " -> " + _newValue + "]";
  }

  private static boolean _equals(Object a, Object b)
  {
    // `a == b` also covers both values being null.
    return (a == b) || ((a != null) && a.equals(b));
  }

  private final String _propertyName;
  private final Object _oldValue;
  private final Object _newValue;
}
