package oracle.bali.xml.validator;

import java.util.Map;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

public abstract class BaseValidatorCallback extends CachingValidatorCallback {

  /**
   * @todo We ignore thread. Should we?
   */
  public Map getCacheForThread() {
    // Every thread gets the same per-document cache.
    return getCache();
  }

    /**
     * Returns the cache for the document of the current context, or null
     * if there is no context or no document.
     */
    public Map getCache() {
        Map cache = null;
        XmlContext context = getContext();
        if (context != null) {
            XmlModel model = context.getModel();
            // The read lock keeps the model's document from changing while its cache is looked up;
            // the finally block releases it even if the lookup throws.
            model.acquireReadLock();
            try {
                Document doc = context.getModel().getDocument();
                if (doc != null) {
                    // A null context or document leaves the result null, so callers must handle a
                    // missing cache.
                    cache = getCache(doc);
                }
            } finally {
                model.releaseReadLock();
            }
        }
        return cache;
    }

  protected final void warning(ErrorHandler er, int errorCode,
                               String message, Node errorNode) {
    // A SAXException from the handler is swallowed, so validation carries on after reporting.
    try {
      er.warning(new ValidationException(errorCode, message, errorNode));
    } catch (SAXException ex) {
      // ignore
    }
  }

  /**
   * Provides a related object for the exception
   */
  protected final void warning(ErrorHandler er, int errorCode,
                               String message, Node errorNode, Object relatedObject) {
    try {
      ValidationException kat = 
        new ValidationException(errorCode, message, errorNode);
      // The related object is set before the handler sees the exception, so the handler can read
      // it.
      kat.setRelatedObject(relatedObject);
      er.warning(kat);
    } catch (SAXException ex) {
      // ignore
    }
  }

  protected final void error(ErrorHandler er, int errorCode,
                               String message, Node errorNode) {
    try {
      er.error(new ValidationException(errorCode, message, errorNode));
    } catch (SAXException ex) {
      // ignore
    }
  }

  /**
   * Convenience method for subclasses who can access the context
   * 
   */
  protected XmlContext getContext() {
    return _context;
  }

  /**
   * Internal method to keep track of the context @see #getContext(). 
   * For users who can't obtain the context when the callback is 
   * instantiated, the first call back ensures that the context is 
   * attached to the callback
   */
  public void __ensureContextIsAttached(XmlContext context) {
    // Only the first context is kept
    if (_context == null) {
      _context = context;
    }    
  }
  
  private XmlContext _context;



}
