package oracle.bali.xml.dom;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.bali.xml.model.ServiceProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
  * The DomModelContext defines an application context for DomModels and
  * provides services to them.
  */
abstract public class DomModelContext
  implements ServiceProvider
{
  /**
   * Returns the translated version of the specified string.
   * 
   * @param english The text in English
   * @return The localized version of the text
   */
  abstract public String getTranslatedString(String english);
  
  /**
   * Returns the locale of this context.
   */
  abstract public Locale getLocale();


  /**
   * Remaps a node from the given document.
   */
  abstract public Node remapNode(Document oldDocument, Node node);


  /**
   * Returns the service for the given selector. Caches the result, including
   * the absence of a service.
   */
  final public Object getService(Object key)
  {
    // ConcurrentHashMap cannot hold null values, so a null result here always means "not looked up
    // yet". A null key throws NullPointerException.
    Object service = _serviceCache.get(key);
    if (service == null)
    {
      service = this.getServiceImpl(key);
      // The _NO_SERVICE marker caches the absence of a service, so a missing service is not
      // searched for again.
      if (service == null) service = _NO_SERVICE;
      // Entries are never removed. Once a key is cached, even as absent, providers registered
      // later are not consulted for that key.
      _serviceCache.put(key, service);
    }

    return (service != _NO_SERVICE) ? service : null;
  }


  /**
   * Adds a ServiceProvider to be consulted by getServiceImpl().
   */
  final public void registerServiceProvider(ServiceProvider sp)
  {
    this._serviceProviders.add(sp);
  }


  protected Object getServiceImpl(Object selector)
  {
    // Providers are asked in registration order, and the first non-null answer wins. The
    // copy-on-write iterator works on a snapshot, so registration during a lookup does not disturb
    // it.
    Iterator i = _serviceProviders.iterator();
    while (i.hasNext())
    {
      ServiceProvider sp = (ServiceProvider)i.next();
      Object service = sp.getService(selector);
      if (service != null) return service;
    }
    return null;
  }


  /**
   * The default does nothing; DomModel.flushContextPendingEvents reaches subclass overrides
   * through this hook.
   */
  protected void flushPendingEvents()
  {
  }


  private final CopyOnWriteArrayList<ServiceProvider> _serviceProviders = 
    new CopyOnWriteArrayList<ServiceProvider>();


  private final ConcurrentHashMap _serviceCache = new ConcurrentHashMap(5);


  // Cached marker for selectors that have no service
  private static final Object _NO_SERVICE = new Object();
}
