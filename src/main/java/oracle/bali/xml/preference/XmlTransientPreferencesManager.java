/*
 * Keeps preference values in one shared in-memory map keyed by Preference, whose equality matches
 * name and value class; getInstance returns the single instance that every caller shares.
 */
package oracle.bali.xml.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds preference values in memory; unset preferences yield their default value.
 */
public final class XmlTransientPreferencesManager
{
  public static XmlTransientPreferencesManager getInstance()
  {
    return manager;
  }

  private XmlTransientPreferencesManager()
  {
    
  }

  public void setPreferenceValue(Preference preference, Object value)
  {
    map.put(preference, value);
  }

  public Object getPreferenceValue(Preference preference)
  {
    Object value = map.get(preference);
    // A stored null counts as unset, so setting a value of null brings back the default.
    if(value == null)
    {
      return preference.getDefaultValue();
    }

    return value;
  }

  Map<Preference, Object> map = new HashMap<Preference, Object>(5);

  private static final XmlTransientPreferencesManager manager =
    new XmlTransientPreferencesManager();
}
