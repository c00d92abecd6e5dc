package oracle.bali.xml.beanmodel.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Node;

/**
 * Provides the context needed to create an instance of a dynamic proxy: an XmlModel, a DOM Node,
 * an XmlKey and a ClassLoader.
 * 
 * Once the context is expired, the dynamic beans that were passed it can no longer be accessed.
 * Methods on these beans will throw an IllegalStateException if called once the beans are expired.
 */
public final class DynamicProxyContext
{
  /**
   * All four parts are mandatory; any null argument is rejected at construction, so the getters
   * never return null.
   */
  public DynamicProxyContext(XmlModel model, Node node, XmlKey key, ClassLoader classLoader)
  {
    if (model == null || node == null || key == null || classLoader == null)
    {
      throw new IllegalArgumentException("DynamicProxyContext passed a null argument");
    }

    _expired = false;
    _model = model;
    _node = node;
    _key = key;
    _loader = classLoader;
  }

  /**
   * Adds a context that expires together with this context.
   * 
   * @param context The context to expire when this context expires.
   */
  public void addAssociatedContext(DynamicProxyContext context)
  {
    // Duplicates and cycles are not checked; a cycle would make setExpired recurse without end.
    _associatedContexts.add(context);
  }

  /**
   * Determines if this context has expired.
   * 
   * While expired, any beans that were created from this context cannot be accessed successfully.
   * 
   * @return true if this context is no longer valid; false otherwise.
   */
  public boolean isExpired()
  {
    return _expired;
  }

  /**
   * Marks this context, and all associated contexts, as expired.
   */
  public void setExpired()
  {
    // The flag is set before associated contexts are visited, and is never cleared; expiry cannot
    // be undone.
    _expired = true;

    // Expire all derived contexts
    for (DynamicProxyContext context : _associatedContexts)
    {
      context.setExpired();
    }
  }

  /**
   * Returns the XmlModel that is associated with this context.
   * 
   * @return the XmlModel that is associated with this context.
   */
  public XmlModel getXmlModel()
  {
    return _model;
  }

  /**
   * Returns the DOM Node that is associated with this context.
   * 
   * @return the DOM Node that is associated with this context.
   */
  public Node getNode()
  {
    return _node;
  }

  /**
   * Returns the XmlKey that is associated with this context.
   * 
   * @return the XmlKey that is associated with this context.
   */
  public XmlKey getXmlKey()
  {
    return _key;
  }

  /**
   * Returns the ClassLoader that is associated with this context.
   * 
   * @return the ClassLoader that is associated with this context.
   */
  public ClassLoader getClassLoader()
  {
    return _loader;
  }

  /**
   * Looked up through the model's context on each call rather than stored here.
   */
  public GrammarResolver getGrammarResolver()
  {
    return _model.getContext().getGrammarResolver();
  }

  // The contexts that expire together with this context.
  private final List<DynamicProxyContext> _associatedContexts =
    new ArrayList<DynamicProxyContext>();

  private boolean _expired;
  private final XmlModel _model;
  private final Node _node;
  private final XmlKey _key;
  private final ClassLoader _loader;
}
