package oracle.bali.xml.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.javatools.util.Filter;

/**
 * Utility class.  Provides static methods related to standard Java 
 * Collections.
 */
public final class CollectionUtils
{
  /**
   * Private constructor, since this class is all static methods.
   */
  private CollectionUtils()
  {
  }


  /**
   * Convert a List of list elements into a List of one-element Lists.
   * @param list The List of list elements to be converted.
   * @return <code>list</code> with the list elements replaced by one-element 
   * Lists which contain the original list elements.
   */
  public static List makeListOfLists(List list)
  {
    int itemCount = list.size();
    
    for (int i = 0; i < itemCount; i++)
    {
      // The list is changed in place and must support set(); each element is wrapped in an
      // immutable one-element list.
      list.set(i, Collections.singletonList(list.get(i)));
    }
    
    return list;
  }


  /**
   * Convert a List of list elements into a List of lists, each containing the 
   * original list element prepended by the elements from a prepend list.
   * @param list The List of list elements to be converted.
   * @param prependList The List that should be prepended to each list element.
   * @return <code>list</code> with the list elements replaced by Lists 
   * containing a copy of <code>prependList</code> with the original list 
   * element as the last element.
   */
  public static List makeListOfLists(List list, List prependList)
  {
    // A null or empty prepend list falls back to one-element lists.
    if (prependList == null || prependList.size() == 0)
      return makeListOfLists(list);
    
    // For a prepend list [a, b] and element x, x is replaced by a new list [a, b, x] of capacity
    // 3.
    int newlistSize = prependList.size() + 1;
    int itemCount = list.size();
    
    // list index of item to append to the prepend list
    for (int i = 0; i < itemCount; i++)
    {
      // starting capacity of prepend list + new item
      ArrayList newList = new ArrayList(newlistSize);
      
      newList.addAll(prependList); // copy items from prependList
      newList.add(list.get(i)); // append new item to copy of prependList

      // replace original list item with the new list
      list.set(i, newList);
    }
    
    return list;
  }


  /**
   * Intelligently determine whether or not a list is unmodifiable.  This 
   * method will sometimes need to interrogate the list to make this 
   * determination.
   * @param list List to check.
   * @param defaultAnswer One of the following:
   * <dl>
   * <dt><code>ASSUME_UNMODIFIABLE</code></dt>
   * <dd>Return <code>true</code> if the list is not known to be modifiable</dd>
   * <dt><code>ASSUME_MODIFIABLE</code></dt>
   * <dd>Return <code>false</code> if the list is not known to be 
   * unmodifiable</dd>
   * <dt><code>RETURN_EXACT_RESULT</code></dt>
   * <dd>If the list is not known to be unmodifiable, then attempt to determine 
   * whether or not the list is unmodifiable by attempting to modify it.  This
   * is risky, since the list is temporarily changed.</dd>
   * </dl>
   * @return <code>true</code> if the list is unmodifiable, and 
   * <code>false</code> if it is not.
   */
  public static boolean isUnmodifiableList(List list, int defaultAnswer)
  {
    if (list == null)
      return false;

    Class listClass = list.getClass();
    // Exact class checks, so subclasses of ArrayList or LinkedList fall through to later checks.
    if (listClass == _ARRAY_LIST_CLASS || listClass == _LINKED_LIST_CLASS) 
      // These list types are known to be inherently modifiable.
      return false;

    if (listClass == Collections.EMPTY_LIST.getClass() ||
        _SINGLETON_LIST_CLASS.isInstance(list))
      // These list types are known to be inherently unmodifiable.
      return true;

    if (_UNMODIFIABLE_LIST_CLASS.isInstance(list))
    // The list is an instance of this class or one of its subclasses,
    // so it must be unmodifiable.
      return true;
    
    switch (defaultAnswer)
    {
      case ASSUME_UNMODIFIABLE:
        return true;
      case ASSUME_MODIFIABLE:
        return false;
      default:
        // The list cannot be assumed modifiable or unmodifiable.
        try
        {
          // The probe element is appended and the last element removed; a list that adds elsewhere
          // or throws other exceptions can be left changed.
          list.add(_COLLECTION_CONTENT);
          list.remove(list.size()-1);
          return false;
        }
        catch (UnsupportedOperationException e)
        {
          return true;
        }
      }
  }
  
  
  /**
   * Intelligently determine whether or not a map is unmodifiable.  This 
   * method will sometimes need to interrogate the map to make this 
   * determination.
   * @param map Map to check.
   * @param defaultAnswer One of the following:
   * <dl>
   * <dt><code>ASSUME_UNMODIFIABLE</code></dt>
   * <dd>Return <code>true</code> if the map is not known to be modifiable</dd>
   * <dt><code>ASSUME_MODIFIABLE</code></dt>
   * <dd>Return <code>false</code> if the map is not known to be 
   * unmodifiable</dd>
   * <dt><code>RETURN_EXACT_RESULT</code></dt>
   * <dd>If the map is not known to be unmodifiable, then attempt to determine 
   * whether or not the map is unmodifiable by attempting to modify it.  This
   * is risky, since the map is temporarily changed.</dd>
   * </dl>
   * @return <code>true</code> if the map is unmodifiable, and 
   * <code>false</code> if it is not.
   */
  public static boolean isUnmodifiableMap(Map map, int defaultAnswer)
  {
    if (map == null)
      return false;

    Class mapClass = map.getClass();
    if (mapClass == _HASH_MAP_CLASS || mapClass == _TREE_MAP_CLASS ||
        mapClass == _LINKED_HASH_MAP_CLASS ||
        mapClass == _IDENTITY_HASH_MAP_CLASS)
      // These map types are known to be inherently modifiable.
      return false;

    if (mapClass == Collections.EMPTY_MAP.getClass() ||
        _SINGLETON_MAP_CLASS.isInstance(map))
      // These map types are known to be inherently unmodifiable.
      return true;

    if (_UNMODIFIABLE_MAP_CLASS.isInstance(map))
      // The map is an instance of this class or one of its subclasses,
      // so it must be unmodifiable.
      return true;

    switch (defaultAnswer)
    {
      case ASSUME_UNMODIFIABLE:
        return true;
      case ASSUME_MODIFIABLE:
        return false;
      default:
        // The map cannot be assumed modifiable or unmodifiable.
        try
        {
          // put and remove use one private sentinel object as key, so an existing entry cannot be
          // overwritten.
          map.put(_COLLECTION_CONTENT, _COLLECTION_CONTENT);
          map.remove(_COLLECTION_CONTENT);
          return false;
        }
        catch (UnsupportedOperationException e)
        {
          return true;
        }
    }
  }

  
  /**
   * Intelligently determine whether or not a set is unmodifiable.  This 
   * method will sometimes need to interrogate the set to make this 
   * determination.
   * @param set Set to check.
   * @param defaultAnswer One of the following:
   * <dl>
   * <dt><code>ASSUME_UNMODIFIABLE</code></dt>
   * <dd>Return <code>true</code> if the set is not known to be modifiable</dd>
   * <dt><code>ASSUME_MODIFIABLE</code></dt>
   * <dd>Return <code>false</code> if the set is not known to be 
   * unmodifiable</dd>
   * <dt><code>RETURN_EXACT_RESULT</code></dt>
   * <dd>If the set is not known to be unmodifiable, then attempt to determine 
   * whether or not the set is unmodifiable by attempting to modify it.  This
   * is risky, since the set is temporarily changed.</dd>
   * </dl>
   * @return <code>true</code> if the set is unmodifiable, and 
   * <code>false</code> if it is not.
   */
  public static boolean isUnmodifiableSet(Set set, int defaultAnswer)
  {
    if (set == null)
      return false;

    Class setClass = set.getClass();
    if (setClass == _HASH_SET_CLASS || setClass == _LINKED_HASH_SET_CLASS ||
        setClass==_TREE_SET_CLASS)
      // These set types are known to be inherently modifiable.
      return false;

    if (setClass == Collections.EMPTY_SET.getClass() ||
        _SINGLETON_SET_CLASS.isInstance(set))
      // These set types are known to be inherently unmodifiable.
      return true;

    if (_UNMODIFIABLE_SET_CLASS.isInstance(set))
    // The set is an instance of this class or one of its subclasses,
    // so it must be unmodifiable.
      return true;

    switch (defaultAnswer)
    {
      case ASSUME_UNMODIFIABLE:
        return true;
      case ASSUME_MODIFIABLE:
        return false;
      default:
        // The set cannot be assumed modifiable or unmodifiable.
        try
        {
          // If the set already held the sentinel, the add changes nothing and the remove still
          // removes it.
          set.add(_COLLECTION_CONTENT);
          set.remove(_COLLECTION_CONTENT);
          return false;
        }
        catch (UnsupportedOperationException e)
        {
          return true;
        }
    }
  }

  
  /**
   * Create an unmodifiable list from the specified list.  This may or may not
   * return the same reference as <code>list</code>, depending on its
   * size and current mutability.
   * @param list The original list.
   * @return The unmodifiable list.  If the original list is empty, 
   * an empty list is returned.  If the original list is already 
   * unmodifiable, then <code>list</code> is returned.  If the original
   * list has one element, then a singleton list is returned.  Otherwise,
   * Collections.unmodifiableList(list) is returned.
   */
  public static <T> List<T> createUnmodifiableList(List<T> list)
  {
    if (list == null)
      return null;
    
    final int listSize = list.size();
    // Lists of size 0 or 1 are always copied into new immutable lists, so a later change to the
    // original is not seen; larger lists are wrapped and still show changes.
    if (listSize > 1)
    {
      if (isUnmodifiableList(list, ASSUME_MODIFIABLE))
        return list;

      return Collections.unmodifiableList(list);
    }

    return (listSize == 1 ? Collections.singletonList(list.get(0)) :
            Collections.<T>emptyList());
  }


  /**
   * Create an unmodifiable map from the specified map, and return the new map
   * if it is different than the specified map.
   * @param map The original map.
   * @return The unmodifiable map.  If the original map is empty, 
   * an empty map is returned.  If the original map is already 
   * unmodifiable, then <code>map</code> is returned.  Otherwise,
   * Collections.unmodifiableMap(map) is returned.
   */
  public static <K, V> Map<K, V> createUnmodifiableMap(Map<K, V> map)
  {
    if (map == null)
      return null;
    
    final int mapSize = map.size();
    // Unlike lists and sets, a one-entry map is wrapped rather than copied into a singleton.
    if (mapSize >= 1)
    {
      if (isUnmodifiableMap(map, ASSUME_MODIFIABLE))
        return map;

      return Collections.unmodifiableMap(map);
    }

    return Collections.<K, V>emptyMap();
  }


  /**
   * Create an unmodifiable set from the specified set.  This may or may not
   * return the same reference as <code>set</code>, depending on its
   * size and current mutability.
   * @param set The original set.
   * @return The unmodifiable set.  If the original set is empty, 
   * an empty set is returned.  If the original set is already 
   * unmodifiable, then <code>set</code> is returned.  If the original
   * set has one element, a singleton set is returned.  Otherwise,
   * Collections.unmodifiableSet(set) is returned.
   */
  public static <T> Set<T> createUnmodifiableSet(Set<T> set)
  {
    if (set == null)
      return null;
    
    final int setSize = set.size();
    if (setSize > 1)
    {
      if (isUnmodifiableSet(set, ASSUME_MODIFIABLE))
        return set;
      
      return Collections.unmodifiableSet(set);
    }

    return (setSize == 1 ? Collections.singleton(set.iterator().next()) :
            Collections.<T>emptySet());
  }

  /**
   * Merge two sets, one of added values and one of removed values, into a base
   * set.  This is to reduce memory usage by attempting to use the base set
   * if possible.  Note that the base set may be modified (added to
   * based on the added/removed sets).
   * <P>
   * Method is unsynchronized.
   * @param base The base set into which the added and removed set's items will
   *  be reconciled.  This may be null or empty.  This may be returned as the
   *  result, or additions may occur upon it.
   * @param add The set of added items.  This cannot be null, but it can be
   *  empty.  This set will <b>not</b> be modified, but may be returned as
   *  the result.
   * @param remove The set of removed items.  This may be null or empty.
   *  Items also contained within the add set are removed from it.
   * @return The reduced set (the base set after addition based on the
   *  added and removed sets).
   */
  public static <T> Set<T> mergeAddRemoveSets(final Set<T> base,
                                              final Set<T> add,
                                              final Set<T> remove)
  {
    final boolean hasBase = (base != null && !base.isEmpty());

    final Set<T> result;
    // With nothing removed, the result is base with add merged in, or add itself when base is null
    // or empty, so callers must not change the result if it may be add.
    if (remove == null || remove.isEmpty())
    {
      if (hasBase)
      {
        // must always modify base, in this case
        base.addAll(add);
        result = base;
      }
      else
        result = add; // could have used base, but it's null or empty
    }
    else
    {
      // we don't know how large base is, so size the new set based on add
      if (!hasBase)
        result = new HashSet<>((int)(add.size() * 1.5));
      else
        result = base;

      // add any of the added items that are not in the removed set
      Iterator<T> addNodes = add.iterator();
      while (addNodes.hasNext())
      {
        T currNode = addNodes.next();
        // see if we have a corresponding remove for an add, and remove both
        // from further processing because we know that there is an exact-match
        if (!remove.remove(currNode)) // remove it from further processing
        {
          result.add(currNode);
        }
      }
    }

    return result;
  }

  /**
   * Compute two sets, an added set and removed set, by comparing an old
   * and new set.
   * <P>
   * Method is unsynchronized.
   * @param oldSet The set of original items.  This is not changed as a
   *   result of this method.
   * @param newSet The set of new items.  This is not changed as a
   *   result of this method.
   * @param addedSet The set that will be added to by the added items (in the
   *   new set, not in the old set).  This set must be modifiable.
   * @param removedSet The set that will be added to by the removed items (in the
   *   old set, not in the new set).  This set must be modifiable.
   * @see #mergeAddRemoveSets(Set,Set,Set)
   */
  public static <T> void computeAddRemoveSets(Collection<T> oldSet,
                                              Collection<T> newSet,
                                              Set<T> addedSet,
                                              Set<T> removedSet)
  {
    // addedSet gets newSet minus oldSet and removedSet gets oldSet minus newSet; items already
    // present in the output sets are kept unless in the subtracted set.
    addedSet.addAll(newSet);
    addedSet.removeAll(oldSet);

    removedSet.addAll(oldSet);
    removedSet.removeAll(newSet);
  }

  /**
   * Additional <code>toArray</code>-type method to extend the 
   * <code>Collection</code> interfaces's <code>toArray</code> 
   * (<code>Collection.toArray(Object[])</code>).  This method
   * permits you to <b>also</b> pass in a <code>Filter</code> that 
   * you can use to filter the items added to the resultant array.
   * @param basis Class instance for the element in the resultant array.
   * @param src The source collection to copy the items from into the
   *   resultant array.
   * @param p An optional filter (predicate) to filter items from the source
   *   collection on whether they should be added to the resultant array.
   *   If the filter is not specified, then all items in the source collection
   *   will be added to the resultant array.
   * @return The resultant array, sized to the number of items added.
   * @exception ArrayStoreException May be thrown if the component types
   *   of the source and destination types are not compatible at runtime.
   */
  public static <T> T[] toArray(Class<T> basis, Collection<? extends T> src, Filter<? super T> p)
  {
    T[] ret = createArray(basis, src.size());

    // Without a filter, src.toArray fills the presized array exactly.
    if (p == null)
      return src.toArray(ret);

    int origSize = src.size();
    
    int i=0; 
    for (T item : src)
    {
      // A filtered array is trimmed to the match count; e.g. 5 items with 3 matches return a new
      // 3-element array.
      if (p.matches(item))
        ret[i++] = item;
    }
    // trim the result array if nodes were filtered
    if (i == origSize)
    {
      //copy not needed
      return ret;
    }

    assert i < origSize;
    Object[] smaller = createArray(basis, i);
    System.arraycopy(ret, 0, smaller, 0, i);
    return (T[])smaller;
  }
  public static Object[] createArray(Object[] prototype, int size)
  {
    // The new array has the prototype's component type, not Object, so typed arrays stay typed.
    return (Object[])Array.newInstance(prototype.getClass().getComponentType(), size);
  }
  public static <T> T[] createArray(Class<T> clazz, int size)
  {
    return (T[])Array.newInstance(clazz, size);
  }

  
  /**
   * Flags for the <code>isUnmodifiableXXXX()</code> methods.  
   * These flags are only applicable to Collections that cannot be known,
   * from their type, to be mutable or immutable.
   * ASSUME_UNMODIFIABLE answers true and ASSUME_MODIFIABLE answers false
   * for such collections; RETURN_EXACT_RESULT determines the answer by
   * attempting to add and remove an element.
   */
  public static final int ASSUME_UNMODIFIABLE = 0;
  public static final int ASSUME_MODIFIABLE = 1;
  public static final int RETURN_EXACT_RESULT = 2;
  
  //Use in/testing for contains a single unique object to test against.
  private static final Object _COLLECTION_CONTENT = new Object();
  
  /**
   * The sentinel-based instances exist only so their runtime classes can be captured for type
   * checks.
   */
  private static final Map _SINGLETON_MAP = 
          Collections.singletonMap(_COLLECTION_CONTENT, _COLLECTION_CONTENT);
  private static final Set _SINGLETON_SET = Collections.singleton(_COLLECTION_CONTENT);

  private static final Class _SINGLETON_LIST_CLASS = 
          Collections.singletonList(_COLLECTION_CONTENT).getClass();
  private static final Class _SINGLETON_MAP_CLASS = _SINGLETON_MAP.getClass();
  private static final Class _SINGLETON_SET_CLASS = _SINGLETON_SET.getClass();
  
  
  //performance optimization for the unmodifiable methods
  private static final Class _UNMODIFIABLE_LIST_CLASS = 
          Collections.unmodifiableList(new LinkedList()).getClass();
  private static final Class _UNMODIFIABLE_MAP_CLASS = 
          Collections.unmodifiableMap(_SINGLETON_MAP).getClass();
  private static final Class _UNMODIFIABLE_SET_CLASS =
          Collections.unmodifiableSet(_SINGLETON_SET).getClass();

  //known modifiable lists
  private static final Class _ARRAY_LIST_CLASS = (new ArrayList(0)).getClass();
  private static final Class _LINKED_LIST_CLASS = (new LinkedList()).getClass();
  
  //known modifiable maps
  private static final Class _HASH_MAP_CLASS  = (new HashMap(0)).getClass();
  private static final Class _IDENTITY_HASH_MAP_CLASS  = (new IdentityHashMap(0)).getClass();
  private static final Class _LINKED_HASH_MAP_CLASS = (new LinkedHashMap(0)).getClass();
  private static final Class _TREE_MAP_CLASS = (new TreeMap()).getClass();
  
  //known modifiable sets
  private static final Class _HASH_SET_CLASS  = (new HashSet(0)).getClass();
  private static final Class _LINKED_HASH_SET_CLASS = (new LinkedHashSet(0)).getClass();
  private static final Class _TREE_SET_CLASS = (new TreeSet()).getClass();
}
