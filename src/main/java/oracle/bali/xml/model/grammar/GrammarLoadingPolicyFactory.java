package oracle.bali.xml.model.grammar;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.remote.DefaultGrammarLoadingPolicy;
import oracle.bali.xml.grammar.remote.GrammarLoadingPolicy;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.dependency.ValidationResult;
import oracle.ide.net.URLFileSystem;

/**
 * Creates a factory for {@link GrammarLoadingPolicy} implementations.
 *  
 *
 */
public class GrammarLoadingPolicyFactory
{
  /**
   * Get the grammar loading policy associated with the specified xml context.
   * If an instance does not exist, one is created. This method is thread safe.
   * 
   * @param referringXmlContext the xmlcontext that will use the grammar loading
   *         policy. Cannot be null.
   * @return the grammar loading policy. Never null.
   * @throws IllegalArgumentException if the parameter passed in is null.
   */
  public static GrammarLoadingPolicy getGrammarLoadingPolicy
    (
        XmlContext referringXmlContext
    )
  {
    if (referringXmlContext == null)
    {
      throw new IllegalArgumentException("Null referringXmlContext argument" +
                                         " passed to getRemoteSchemaPolicy()");
    }
              
    // The first check runs without the lock. The second check under the lock stops two threads
    // from each creating and storing a policy for the same context.
    GrammarLoadingPolicy policy = _factoryCache.get(referringXmlContext);
    if (policy == null)
    {
      // Collections.synchronizedMap guards its own methods with the map itself, so this block
      // excludes the map's other callers as well.
      synchronized(_factoryCache)
      {
        policy = _factoryCache.get(referringXmlContext);
        if (policy == null)
        {
          // The policy holds its context only weakly. A strong reference would let the WeakHashMap
          // value keep its own key alive, and the entry would never be cleared.
          policy = new ModelAwareGrammarLoadingPolicy(referringXmlContext);
          _factoryCache.put(referringXmlContext, policy);
        }
      }
    }

    return policy;
  }

  private static class ModelAwareGrammarLoadingPolicy extends DefaultGrammarLoadingPolicy
  {
    public ModelAwareGrammarLoadingPolicy(XmlContext xmlContext)
    {
      // The URL is kept strongly so isSameHost still works after the context has been collected.
      xmlContextReference = new WeakReference<XmlContext>(xmlContext);
      xmlContextUrl = xmlContext.getURL();
    }

    /**
     * Local URLs and bundleentry or bundleresource URLs never count as remote.
     */
    public boolean isRemote(URL url)
    {
      if (URLFileSystem.isLocal(url))
        return false;
      
      String protocol = url.getProtocol();
      if ("bundleentry".equals(protocol) || "bundleresource".equals(protocol))
        return false;
      
      return true;
    }

    
    /**
     * Get the action that should be taken for a specified remote URL in the cases
     * where the model contains some information about this URL. For other cases,
     * let the superclass deal with it.
     * @param remoteURL the url whose policy should be retrieved. Cannot be null.
     * @param type the type of data being grabbed (eg., the type might be taken into 
     *             account when choosing a policy). Cannot be null.
     * @return the appropriate policy. Never null.
     */
    @Override
    public Policy getPolicy
      (
        URL remoteURL,
        Type type
      )
    {
      // Order matters. A result cached by the model overrides everything, then a same-host remote
      // URL gets a direct existence test, and all other URLs defer to the superclass.
      ValidationResult modelResult = _getModelValidationResult(remoteURL);
      if (modelResult != null)
      {
        if (modelResult == ValidationResult.OK)
        {
          return Policy.LOAD;
        }
        else
        {
          return Policy.ERROR_UNREACHABLE;
        }
      }
      else if (isRemote(remoteURL) && isSameHost(remoteURL))
      {
        // use a quick connection test instead of the full-blown model lookup
        boolean ok = performConnectionTest(remoteURL, true);
        if (ok)
        {
          return Policy.LOAD;
        }
        else
        {
          return Policy.ERROR_UNREACHABLE;
        }
      }
      else
      {
        return super.getPolicy(remoteURL, type);
      }
    }

    /**
     * The connection test reduces to an existence check through URLFileSystem.
     */
    protected boolean performConnectionTestImpl(URL aURL)
    {
      return URLFileSystem.exists(aURL);
    }

    private ValidationResult _getModelValidationResult(URL remoteURL)
    {
      ValidationResult result = null;
      // Once the context has been collected this logs and returns null, so getPolicy falls through
      // to its other rules.
      XmlContext xmlContext = xmlContextReference.get();
      if (xmlContext != null)
      {
        XmlModel model = xmlContext.getModel();
        model.acquireReadLock();
        try
        {
          result = model.getCachedURLValidationResult(remoteURL);
        }
        finally
        {
          model.releaseReadLock();
        }
      }
      else
      {
        _sLogger.log(Level.SEVERE, "Illegal attempt to use ModelAwareRemoteSchemaPolicy beyond lifetime of XmlContext");
      }
      
      return result;
    }
    
    public boolean isSameHost(URL aRemoteURL)
    {
      if (xmlContextUrl != null)
      {
        // Ports are not compared, so the same protocol and host on different ports count as the
        // same host. Host names must match exactly as strings.
        return xmlContextUrl.getProtocol().equals(aRemoteURL.getProtocol()) && xmlContextUrl.getHost().equals(aRemoteURL.getHost()); 
      }
      else
      {
        return false;
      }
    }
    
    // a weak reference to the xml context
    private final WeakReference<XmlContext> xmlContextReference;
    /**
     * Stays null when the context has no URL, and then isSameHost is always false.
     */
    private URL xmlContextUrl = null;
    
  }
  
  //a factory cache
  private final static Map<XmlContext,GrammarLoadingPolicy> _factoryCache = Collections.synchronizedMap(new WeakHashMap<XmlContext,GrammarLoadingPolicy>());

  private static final Logger _sLogger =
    Logger.getLogger(GrammarLoadingPolicyFactory.class.getName());
}
