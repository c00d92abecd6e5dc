package oracle.bali.xml.preference;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Holds the values of {@link Preference}s and stores them in the user's
 * preferences (<code>java.util.prefs</code>), so that they last across
 * runs.  Listeners hear each change as a PropertyChangeEvent named after
 * the preference.
 */
public class XmlPreferenceManager
{
  /**
   * Creates a manager over the user's preference node of this package; the
   * node is made only when a value is first stored, so reading preferences
   * leaves the user's preferences as they are.
   */
  public XmlPreferenceManager()
  {
    this(null);
  }

  /**
   * @param node the node the preference values are stored under, or null for
   *   the user's preference node of this package
   */
  public XmlPreferenceManager(Preferences node)
  {
    _node = node;
  }

  /**
   * Returns the value of the preference: the value set since the last store,
   * else the value stored (by any manager over the node), else the
   * preference's default.
   */
  public synchronized Object getPreferenceValue(Preference preference)
  {
    // containsKey is used so that a value explicitly set to null is returned as null, not replaced
    // by the stored value or the default.
    if (_values.containsKey(preference))
      return _values.get(preference);

    // false here keeps a read from creating the package node in the user's preferences.
    Preferences node = _getNode(false);
    String stored = (node != null) ? node.get(preference.getName(), null) : null;
    Object value = (stored != null) ? _fromString(preference, stored) : null;
    // A stored text that cannot be converted falls back to the default.
    return (value != null) ? value : preference.getDefaultValue();
  }

  /**
   * Sets the value of the preference and tells the listeners.
   */
  public void setPreferenceValue(Preference preference, Object value)
  {
    Object oldValue;
    synchronized (this)
    {
      // The old value goes through the same lookup order as any read, so listeners see what a
      // reader saw before the change.
      oldValue = getPreferenceValue(preference);
      _values.put(preference, value);
    }
    // Listeners are called outside the lock, so they may call back into the manager.
    // PropertyChangeSupport skips the event when the old and new values are equal and not null.
    _listeners.firePropertyChange(preference.getName(), oldValue, value);
  }

  /**
   * Writes the values set since the last store to the user's preferences;
   * from then on they are read from there.
   */
  public synchronized void storePreferenceManagerToDisk()
  {
    Preferences node = _getNode(true);
    for (Map.Entry<Preference, Object> entry : _values.entrySet())
    {
      String name = entry.getKey().getName();
      Object value = entry.getValue();
      // A null value removes the stored entry, so later reads give the default again.
      if (value == null)
        node.remove(name);
      else
        node.put(name, value.toString());
    }
    // Values are cleared before the flush, so a failed flush is only logged and later reads go to
    // the node.
    _values.clear();

    try
    {
      node.flush();
    }
    catch (BackingStoreException e)
    {
      _LOGGER.log(Level.WARNING, "Preferences could not be stored", e);
    }
  }

  public void addPreferenceChangeListener(PropertyChangeListener listener)
  {
    _listeners.addPropertyChangeListener(listener);
  }

  public void removePreferenceChangeListener(PropertyChangeListener listener)
  {
    _listeners.removePropertyChangeListener(listener);
  }

  /**
   * Returns the node the values are stored under; the package node of the
   * user's preferences is made only when <code>create</code> is true, else
   * null is returned while it does not exist.
   */
  private Preferences _getNode(boolean create)
  {
    if (_node != null)
      return _node;

    Preferences root = Preferences.userRoot();
    try
    {
      // Only the existence check can throw here; on failure this returns null, as if nothing were
      // stored.
      if (create || root.nodeExists(_PACKAGE_PATH))
        return root.node(_PACKAGE_PATH);
    }
    catch (BackingStoreException e)
    {
      _LOGGER.log(Level.WARNING, "Preferences could not be read", e);
    }
    return null;
  }

  /**
   * Converts a stored text to the value class of the preference; null when
   * the class can't be made from a text.
   */
  private static Object _fromString(Preference preference, String text)
  {
    Class valueClass = preference.getValueClass();
    if (valueClass == String.class)
      return text;
    // Any text other than "true", in any case, reads as false.
    if (valueClass == Boolean.class)
      return Boolean.valueOf(text);

    try
    {
      // A value class with a static valueOf(String) is converted by calling it; for example, an
      // Integer preference reads "42" as 42.
      return valueClass.getMethod("valueOf", String.class).invoke(null, text);
    }
    catch (Exception e)
    {
      // A missing valueOf or text it cannot parse gives null, so the caller uses the default.
      return null;
    }
  }

  private final Preferences _node;
  private final Map<Preference, Object> _values = new HashMap<Preference, Object>();
  private final PropertyChangeSupport _listeners = new PropertyChangeSupport(this);

  /**
   * For this package the path is "/oracle/bali/xml/preference".
   */
  private static final String _PACKAGE_PATH =
    "/" + XmlPreferenceManager.class.getPackage().getName().replace('.', '/');

  private static final Logger _LOGGER =
    Logger.getLogger(XmlPreferenceManager.class.getName());
}
