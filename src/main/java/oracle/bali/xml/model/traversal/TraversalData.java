package oracle.bali.xml.model.traversal;

import java.util.HashMap;
import java.util.Map;

/**
 * Data handed along a traversal of the model.
 * @see MutableTraversalData
 */
public class TraversalData
{
  /**
   * Returns the value stored under the key, or null.
   */
  public Object get(Object key)
  {
    return _data.get(key);
  }

  /**
   * Returns true if a value is stored under the key.
   */
  public boolean containsKey(Object key)
  {
    // This tells a stored null apart from a missing key; get returns null for both.
    return _data.containsKey(key);
  }

  /**
   * Protected so that subclasses can write the values; this class only reads them.
   */
  protected final Map<Object, Object> _data = new HashMap<Object, Object>();
}
