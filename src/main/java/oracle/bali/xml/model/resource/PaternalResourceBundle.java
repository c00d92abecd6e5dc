package oracle.bali.xml.model.resource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import oracle.bali.share.collection.CompoundEnumeration;
import oracle.bali.xml.share.NoDuplicatesEnumeration;
import oracle.javatools.util.Tuple;

// <editor-fold defaultstate="collapsed" desc="Comment(s).">
/**
 * Resource bundle which delegates lookups to an ordered list of bundles.
 * Earlier bundles have priority over later ones in case keys clash.<br>
 * For example:
 * <pre>
 * myBundle = PaternalResourceBundle({"myBundle","resources.AnimalBundle"})
 * and the entry "animals.parrot" either exists in both bundles or just in the "resources.AnimalBundle" bundle.
 * AnimalBundle bundle contains: animals.parrot = red and green
 * myBundle   bundle contains:   animals.parrot = red, yellow and green
 * </pre>
 * Looking up "animals.parrot" returns "red, yellow and green" if myBundle has the entry,
 * otherwise "red and green".
 */
// </editor-fold>
public final class PaternalResourceBundle
  extends ResourceBundle
{
  // <editor-fold defaultstate="collapsed" desc="Global Variable(s).">
  //-------------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------------
  private static final int _AVERAGE_RESOURCE_SIZE            = 101;
  /**
   * Shared zero-length array passed to toArray so the returned array has the runtime type
   * ResourceBundle[]; the set's size decides the real length.
   */
  private static final ResourceBundle[] _EMPTY_ARRAY                        = new ResourceBundle[0];

  //-------------------------------------------------------------------------------
  // Fields
  //-------------------------------------------------------------------------------
  /**
   * Memoization of bundle pairs mapped to their combined bundle to ensure
   * that there's just one bundle per unique combination.
   */
  private static final ConcurrentHashMap<Tuple<ResourceBundle, ResourceBundle>, PaternalResourceBundle> _sCombinedBundleCache =
    new ConcurrentHashMap<Tuple<ResourceBundle, ResourceBundle>, PaternalResourceBundle>();
  /**
   * Set only by the name-based constructors; _createBundles reads it when _bundles is still null.
   * Holds the caller's array itself, so later edits to that array change which bundles get loaded.
   */
  private String[] _bundleNames;
  /**
   * Never null once set: a null locale passed to the constructor is replaced by the default
   * locale.
   */
  private Locale _locale;
  /**
   * Not read or written anywhere in this class; getKeys builds a fresh enumeration on every call.
   */
  private transient Enumeration _keys;
  /**
   * Flattened array of resource bundles this instance delegates to.
   */
  private transient ResourceBundle[] _bundles;
  /**
   * Holds values already resolved by key, so a key found in a later bundle is not searched for
   * again in the earlier ones. Created only when there are at least two delegates, and all access
   * to it is synchronized on this bundle.
   */
  private transient HashMap _valueCache;
  // </editor-fold>

  //-------------------------------------------------------------------------------
  // Public methods
  //-------------------------------------------------------------------------------

  // <editor-fold defaultstate="collapsed" desc="Constructor(s).">
  /**
   * Returns the bundle composed of the two given bundles, attempting to return
   * a previously cached exact instance. This means that it's guaranteed that a
   * unique bundle instance will be returned per each unique bundle pair.
   * @param parent The first bundle to delegate to; its values have priority.
   * @param child The second bundle, searched when the first lacks a key.
   * @return A PaternalResourceBundle made up of the two given bundles.
   */
  public static PaternalResourceBundle getOrCreateCachedBundle(ResourceBundle parent, ResourceBundle child)
  {
    PaternalResourceBundle combinedBundle;
    Tuple<ResourceBundle, ResourceBundle> pair;

    // The pair is used as the cache key, so parent and child order matters: (a, b) and (b, a) give
    // different combined bundles.
    pair           = new Tuple<ResourceBundle, ResourceBundle>(parent, child);
    combinedBundle = _sCombinedBundleCache.get(pair);

    if (combinedBundle == null)
    {
      PaternalResourceBundle newBundle;

      // Building the bundle here may be wasted if another thread stores one first. Flattening runs
      // in the constructor, so nested paternal bundles are loaded at this point.
      newBundle      = new PaternalResourceBundle(new ResourceBundle[] {parent,
                                                                        child});
      // putIfAbsent returns the instance that is already stored, if any. This keeps one bundle per
      // pair even when two threads race.
      combinedBundle = _sCombinedBundleCache.putIfAbsent(pair, newBundle);

      if (combinedBundle == null)
      {
        combinedBundle = newBundle;
      }
    }

    return combinedBundle;
  }
  /**
   * Creates a PaternalResourceBundle with all bundles in bundleNames list.
   * Any duplicate bundle names will be ignored.
   * @param bundleNames list of bundle names to find resources in. Primary resource bundle
   * should be first, parents are second, etc.
   */
  public PaternalResourceBundle(String[] bundleNames)
  {
    this(bundleNames, null);
  }

  /**
   * Creates a PaternalResourceBundle with all bundles in the given array.
   * @param bundles The bundles to delegate to.
   * Any duplicate bundles will be ignored.
   * @throws IllegalArgumentException If bundles is null or 0-length array.
   */
  public PaternalResourceBundle(ResourceBundle[] bundles)
  {
    // Without this check, an empty array would flatten to no delegates, and every lookup would
    // quietly return null.
    if ((bundles == null) || (bundles.length == 0))
    {
      throw new IllegalArgumentException();
    }

    _bundles = _flattenBundles(bundles);
  }

  /**
   * Creates a PaternalResourceBundle with all bundles in the given array and
   * the passed locale.
   * @param bundleNames List of bundle names. The primary bundle should be first
   * and the parent, etc afterwards.
   * @param locale the locale used to load the bundles,
   * or null if the default locale should be used.
   * Any duplicate bundle names will be ignored.
   * @throws IllegalArgumentException If bundleNames is null or 0-length array.
   */
  public PaternalResourceBundle(String[] bundleNames, Locale locale)
  {
    int bundleCount;

    if ((bundleNames == null) || (bundleNames.length == 0))
    {
      throw new IllegalArgumentException();
    }

    bundleCount = bundleNames.length;

    // The locale is fixed here, so the bundles loaded later use this locale and not the default at
    // load time.
    if (locale == null)
    {
      locale = Locale.getDefault();
    }

    {
      String[] tempBundleNames;

      tempBundleNames = new String[bundleCount];

      System.arraycopy(bundleNames, 0, tempBundleNames, 0, bundleCount);
    }

    _bundleNames = bundleNames;
    _locale      = locale;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Method(s).">
  /**
   * Returns the keys of all delegate bundles, without duplicates.
   */
  @Override
  public Enumeration getKeys()
  {
    int bundleCount;

    // Bundles built from names are loaded the first time they are used. Several threads may load
    // them at once, and the last write wins.
    if (_bundles == null)
    {
      _createBundles();
    }

    bundleCount = _bundles.length;

    // Chains the enumerations pairwise in order. For three bundles this gives ((b0, b1), b2),
    // which is then filtered so each key appears only once.
    if (bundleCount > 1)
    {
      CompoundEnumeration enumeration;

      enumeration = new CompoundEnumeration(_bundles[0].getKeys(), _bundles[1].getKeys());

      for (int currIndex = 2; currIndex < bundleCount; currIndex++)
      {
        enumeration = new CompoundEnumeration(enumeration, _bundles[currIndex].getKeys());
      }

      return new NoDuplicatesEnumeration(enumeration);
    }

    if (bundleCount == 1)
    {
      return _bundles[0].getKeys();
    }

    // Reached only when every named bundle was missing or null, leaving no delegates.
    return null;
  }
  @Override
  public String toString()
  {
    if (_bundles == null)
    {
      _createBundles();
    }

    StringBuffer buf;

    buf = new StringBuffer();
    buf.append("Paternal-bundle(");

    for (int i = 0; i < _bundles.length; i++)
    {
      if (i > 0)
      {
        buf.append(", ");
      }
      buf.append(_bundles[i]);
    }
    buf.append(")");
    return buf.toString();
  }
  //-------------------------------------------------------------------------------
  // Protected methods
  //-------------------------------------------------------------------------------

  /**
   * Looks up the object with the given key in each delegate bundle in order,
   * returning the first one found.
   * @param key The key to lookup the resource for.
   * @return The resource related to the given key if found.
   * @throws MissingResourceException If no resource was found for the given key.
   */
  @Override
  protected Object handleGetObject(String key)
  throws MissingResourceException
  {
    if (_bundles == null)
    {
      _createBundles();
    }

    {
      int bundleCount;

      bundleCount = _bundles.length;

      if (bundleCount > 1)
      {
        Object result;

        // Created on the first lookup, sized at 101 entries per delegate; for two bundles that is
        // 202.
        synchronized (this)
        {
          if (_valueCache == null)
          {
            _createValueCache(bundleCount);
          }

          result = _valueCache.get(key);
        }

        // A cache miss walks the bundles in order. The first bundle that has the key wins; if none
        // has it, the last bundle's exception is rethrown.
        if (result == null)
        {
          int i = 0;
          do
          {
            try
            {
              result = _bundles[i].getObject(key);
              break;
            }
            catch (MissingResourceException mre)
            {
              if (++i == bundleCount)
              {
                throw mre;
              }
            }
          } while (true);

          // Only found values are cached. Missing keys are searched again on each request.
          synchronized (this)
          {
            _valueCache.put(key, result);
          }
        }

        return result;
      }

      // With a single delegate, lookups skip the cache and go straight to that bundle.
      if (bundleCount == 1)
      {
        return _bundles[0].getObject(key);
      }

      return null;
    }
  }

  /**
   * Flattens the given bundles into a single ordered array: nested paternal
   * bundles are replaced by the bundles they delegate to, null entries are
   * skipped and duplicates are removed, keeping the first occurrence.
   * @param bundles Bundles to flatten.
   * @return The flattened resource bundles.
   */
  private ResourceBundle[] _flattenBundles(ResourceBundle[] bundles)
  {
    int                 bundleCount;
    LinkedHashSet       flattenedBundles;

    bundleCount      = bundles.length;
    // A LinkedHashSet keeps the first occurrence in its original order, which preserves lookup
    // priority, and drops later duplicates.
    flattenedBundles = new LinkedHashSet(2 * bundleCount);

    _flattenBundles(bundles, flattenedBundles);

    return (ResourceBundle[]) flattenedBundles.toArray(_EMPTY_ARRAY);
  }

  /**
   * Guts of the flattening method.
   * @param bundles Bundles to flatten.
   * @param flattenedBundles Where to flatten objects to.
   * @see #_flattenBundles(ResourceBundle[]).
   */
  private void _flattenBundles(ResourceBundle[]      bundles,
                               LinkedHashSet         flattenedBundles)
  {
    int bundleCount;

    bundleCount = bundles.length;

    for (int i = 0; i < bundleCount; i++)
    {
      ResourceBundle currBundle;

      currBundle = bundles[i];

      if (currBundle == null)
      {
        continue;
      }

      // A nested paternal bundle is replaced by its own delegates, so lookups never pass through
      // more than one level of caching.
      if (currBundle instanceof PaternalResourceBundle)
      {
        PaternalResourceBundle resourceBundle;

        resourceBundle = (PaternalResourceBundle) currBundle;

        // bundles created from names are loaded lazily
        if (resourceBundle._bundles == null)
        {
          resourceBundle._createBundles();
        }

        _flattenBundles(resourceBundle._bundles, flattenedBundles);
      }
      else
      {
        flattenedBundles.add(currBundle);
      }
    }
  }

  /**
   * Creates all bundles in the bundleNames list. Bundles that cannot be found are skipped.
   */
  private void _createBundles()
  {
    int               bundleCount;
    ResourceBundle[]  bundles;

    bundleCount = _bundleNames.length;
    bundles     = new ResourceBundle[bundleCount];

    for (int i = 0; i < bundleCount; i++)
    {
      try
      {
        // This calls the static ResourceBundle.getBundle with the default class loader.
        bundles[i] = getBundle(_bundleNames[i], _locale);
      }
      catch (MissingResourceException mre)
      {
        // A missing bundle becomes null, and flattening skips it. A bad name therefore reduces the
        // delegate list instead of failing construction.
        bundles[i] = null;
      }
    }

    _bundles = _flattenBundles(bundles);
  }

  /**
   * Creates a cache of values mapped by key. The size of the created map is hinted by
   * bundleCount.
   * @param bundleCount Number of objects we can delegate resource search to.
   */
  private void _createValueCache(int bundleCount)
  {
    // The cache is only used when there are two or more delegates; a smaller count means the
    // caller is wrong.
    if (bundleCount < 2)
    {
      throw new IllegalArgumentException();
    }

    _valueCache = new HashMap(_AVERAGE_RESOURCE_SIZE * bundleCount);
  }
  // </editor-fold>
}
