package oracle.bali.share.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * A map for caches read far more often than written: reads take no lock (they
 * see the last complete state), writes copy the map under a lock. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public class OptimisticHashMap<K, V>
{
  /**
   * Creates an empty map.
   */
  public OptimisticHashMap()
  {
  }

  /**
   * Returns the value of a key, or null.
   * @param key the key
   */
  public V get(Object key)
  {
    return _map.get(key);
  }

  /**
   * Sets the value of a key.
   * @param key the key
   * @param value the value
   * @return the value the key had, or null
   */
  public synchronized V put(K key, V value)
  {
    HashMap<K, V> copy = new HashMap<K, V>(_map);
    V old = copy.put(key, value);
    _map = copy;
    return old;
  }

  /**
   * Removes every entry.
   */
  public synchronized void clear()
  {
    _map = new HashMap<K, V>();
  }

  private volatile Map<K, V> _map = new HashMap<K, V>();
}
