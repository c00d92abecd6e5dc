package oracle.bali.xml.validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * A validator callback that can keep computed answers per document, so that
 * work done for one node is not repeated for the others.
 * <p>
 * The cache of a document lives with the document (as its user data), and
 * it is emptied whenever the document changes, if the document tells of its
 * changes through DOM mutation events.
 */
public abstract class CachingValidatorCallback
  implements ValidatorCallback
{
  /**
   * Creates a callback with no caches yet.
   */
  protected CachingValidatorCallback()
  {
  }

  /**
   * Returns this callback's cache for the document, created empty on first
   * use.  The map can be used from several threads.
   */
  protected Map getCache(Document document)
  {
    // The lock keeps two threads from each creating a cache and a listener for the same document.
    synchronized (this)
    {
      Map cache = (Map)document.getUserData(_cacheKey);
      if (cache == null)
      {
        cache = new ConcurrentHashMap();
        // With no UserDataHandler, nothing is told when the document is cloned, imported or
        // adopted.
        document.setUserData(_cacheKey, cache, null);
        // A document that is not an EventTarget gets no listener, so its cache keeps its answers
        // after the document changes.
        if (document instanceof EventTarget)
        {
          ((EventTarget)document).addEventListener(_SUBTREE_MODIFIED,
                                                   new CacheClearer(cache),
                                                   false);
        }
      }

      return cache;
    }
  }

  /**
   * Empties a cache when the document changes.
   */
  private static final class CacheClearer
    implements EventListener
  {
    CacheClearer(Map cache)
    {
      _cache = cache;
    }

    public void handleEvent(Event event)
    {
      // DOMSubtreeModified bubbles up to the document, so a change anywhere in it empties the
      // whole cache.
      _cache.clear();
    }

    private final Map _cache;
  }

  // the user data key of this callback's caches, distinct per callback
  private final String _cacheKey =
    CachingValidatorCallback.class.getName() + "." + _sNextId.incrementAndGet();

  /**
   * The ids start at 1, so each callback created in this JVM gets its own key.
   */
  private static final AtomicLong _sNextId = new AtomicLong();

  private static final String _SUBTREE_MODIFIED = "DOMSubtreeModified";
}
