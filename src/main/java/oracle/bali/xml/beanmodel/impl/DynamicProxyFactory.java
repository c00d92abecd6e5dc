package oracle.bali.xml.beanmodel.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.MethodIdentifier;
import oracle.bali.xml.beanmodel.impl.handlers.MethodInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.MethodInvocationHandlerRegistry;
import oracle.bali.xml.beanmodel.impl.handlers.XmlBaseTypeInvocationHandler;

/**
 * Provides a single mechanism for constructing proxies for an interface and DynamicProxyContext.
 */
public final class DynamicProxyFactory
{
  /**
   * Stateless singleton; every proxy's state lives in its DynamicProxyContext.
   */
  public static DynamicProxyFactory getInstance()
  {
    return _sInstance;
  }

  /**
   * Creates a dynamic proxy object that implements the given interface.
   * 
   * This method can only be used to create a single interface proxy. The proxy is expected to
   * implement the XmlBaseType interface through the given interface.
   * 
   * Method are implemented by delegating to a handler registered in the
   * MethodInvocationHandlerRegistry. The invocation handler is selected based on the
   * MethodIdentifier generated from the method.
   * 
   * @param context the context to use
   * @param interfaceToProxy the interface to implement
   * @return the dynamic proxy object
   * @param <T> the type parameter of the interface to implement
   */
  public <T> T createProxyInstance(DynamicProxyContext context, Class<T> interfaceToProxy)
  {
    // Proxies are never built on an expired context, because every call on such a proxy would fail
    // at once.
    if (context.isExpired())
    {
      throw new IllegalArgumentException("DynamicProxyFactory.createProxyInstance" +
                                         " passed expired DynamicProxyContext");
    }

    // These checks repeat the context constructor's guarantees and give a factory-specific
    // message.
    if (context.getXmlModel() == null)
    {
      throw new IllegalArgumentException("DynamicProxyFactory.createProxyInstance"+
                                         " passed null XmlModel");
    }

    if (context.getNode() == null)
    {
      throw new IllegalArgumentException("DynamicProxyFactory.createProxyInstance" +
                                         " passed null Node");
    }

    if (context.getClassLoader() == null)
    {
      throw new IllegalArgumentException("DynamicProxyFactory.createProxyInstance"+
                                         " passed null ClassLoader");
    }

    // Setup the list of interface we want to implement
    final Class[] interfaces = new Class[] { interfaceToProxy };

    // Setup the invocation handler. All calls go to our registry-based dispatcher
    final InvocationHandler handler = new RegistryBasedInvocationHandler(context);

    // Now, create the instance
    final Object proxyInstance =
      Proxy.newProxyInstance(context.getClassLoader(),
                             interfaces,
                             handler);

    // Class.cast returns the proxy typed as T; it cannot fail here, since the proxy implements
    // interfaceToProxy.
    return interfaceToProxy.cast(proxyInstance);
  }

  /*
   * This InvocationHandler looks up the handler registered for the desired method and
   * delegates the method call to the registered handler.
   */
  private class RegistryBasedInvocationHandler
    implements InvocationHandler
  {
    public RegistryBasedInvocationHandler(DynamicProxyContext context)
    {
      // We do not need to check that context is not null; ensured by calling function
      _context = context;
    }

    /**
     * Checks run in order: expiry, proxy type, dispatch of XmlBaseType and Object methods,
     * registry lookup, then a lock check before delegation.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // Ensure that our context is still valid
      if (_context.isExpired())
      {
        throw new IllegalStateException("RegistryBasedInvocationHandler called with expired " +
                                        "DynamicProxyContext. Beans can only be used within the " +
                                        "task they were created");
      }

      // Sanity check. The proxy object must extend from XmlBaseType; all methods past
      // this point expect to operate on an XmlBaseType.
      if (!(proxy instanceof XmlBaseType))
      {
        throw new IllegalStateException("RegistryBasedInvocationHandler called with proxy object " +
                                        "that does not extend from XmlBaseType");
      }

      final XmlBaseType xmlBaseTypeProxy = (XmlBaseType) proxy;

      // First delegate the method if it is XmlBaseType or Object methods
      if (method.getDeclaringClass() == XmlBaseType.class ||
          method.getDeclaringClass() == Object.class)
      {
        return _xmlBaseTypeHandler.invoke(xmlBaseTypeProxy, method, args, _context);
      }

      // We have a non-XmlBaseType method. Generate the ID that the generator would have
      final MethodIdentifier methodIdentifier = MethodIdentifier.createFromMethod(method);

      // Now get the appropriate invocation handler
      final MethodInvocationHandlerRegistry registry = MethodInvocationHandlerRegistry.getInstance();
      final MethodInvocationHandler handler = registry.getMethodInvocationHandler(methodIdentifier);

      if (handler == null)
      {
        throw new IllegalStateException("No invocation handler registered for: " +
                                        methodIdentifier);
      }

      // Make sure we can obtain the correct kind of lock before we delegate the method
      if (handler.isWriteMethod())
      {
        _context.getXmlModel().getDomModel().verifyWriteLock();
      }
      else
      {
        _context.getXmlModel().getDomModel().verifyLock();
      }

      // And invoke it.
      return handler.invoke(xmlBaseTypeProxy, method, args, _context);
    }

    private final DynamicProxyContext _context;
  }

  private DynamicProxyFactory()
  {
  }

  // The one and only instance of the factory
  private static final DynamicProxyFactory _sInstance = new DynamicProxyFactory();

  /*
   * This is the object that implements the InvocationHandler of the base XmlBaseType methods.
   */
  private static final XmlBaseTypeInvocationHandler _xmlBaseTypeHandler =
    new XmlBaseTypeInvocationHandler();
}
