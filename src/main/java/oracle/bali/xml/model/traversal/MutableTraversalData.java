/*
 * Adds write methods over the inherited _data map, so traversal handlers can record and drop
 * entries while a traversal runs.
 */
package oracle.bali.xml.model.traversal;

import java.util.Map;

/**
 * TraversalData whose entries can be changed.
 */
public class MutableTraversalData extends TraversalData
{
  public void put(Object key, Object value)
  {
    _data.put(key, value);
  }

  public void putAll(Map<? extends Object, ? extends Object> map)
  {
    _data.putAll(map);
  }

  public Object remove(Object key)
  {
    return _data.remove(key);
  }
}
