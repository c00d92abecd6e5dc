package oracle.bali.xml.share;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates listeners that hold the real listener weakly, so that registering
 * with a long-lived source does not keep the listener alive.  Once the real
 * listener has been garbage collected, the next call on the proxy removes
 * the proxy from its source (through the source's removal method), or, with
 * no removal method, is simply ignored.
 */
public final class WeakListenerProxy implements InvocationHandler
{
  /**
   * Creates a proxy implementing the listener interface.
   *
   * @param listenerInterface the listener interface the proxy implements
   * @param listener the real listener, held weakly
   * @param sourceClass the class declaring the removal method
   * @param source the object the proxy is registered with, held weakly
   * @param removeMethodName the name of the source's method that takes one
   *   listenerInterface argument and unregisters it; null if the proxy
   *   should only go silent
   * @return the proxy, an instance of listenerInterface
   */
  public static Object create(
    Class  listenerInterface,
    Object listener,
    Class  sourceClass,
    Object source,
    String removeMethodName)
  {
    // Also rejects a null listener, since isInstance(null) is false.
    if (!listenerInterface.isInstance(listener))
    {
      throw new IllegalArgumentException(listener + " is not a " + listenerInterface);
    }

    Method removeMethod = null;

    if (removeMethodName != null)
    {
      try
      {
        // getMethod finds only public methods whose single parameter type is exactly
        // listenerInterface; looking it up here makes a wrong name fail at creation, not after the
        // listener is gone.
        removeMethod = sourceClass.getMethod(removeMethodName, listenerInterface);
      }
      catch (NoSuchMethodException e)
      {
        throw new IllegalArgumentException("No method " + removeMethodName + "(" +
                                           listenerInterface.getName() + ") in " + sourceClass, e);
      }
    }

    WeakListenerProxy handler = new WeakListenerProxy(listener, source, removeMethod);

    return Proxy.newProxyInstance(listenerInterface.getClassLoader(),
                                  new Class[] { listenerInterface }, handler);
  }

  private WeakListenerProxy(Object listener, Object source, Method removeMethod)
  {
    // Nothing holds the listener strongly; the caller must keep it reachable, or it may be
    // collected right after registration and the proxy goes silent.
    _listenerRef = new WeakReference<Object>(listener);
    _sourceRef = new WeakReference<Object>(source);
    _removeMethod = removeMethod;
  }

  /**
   * Passes listener calls on to the real listener, if it is still alive.
   * equals, hashCode and toString are answered by the proxy itself.
   */
  public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable
  {
    // Object methods are answered by the proxy's identity, so the source can still find and remove
    // the proxy after the listener is collected.
    if (method.getDeclaringClass() == Object.class)
    {
      String name = method.getName();

      if ("equals".equals(name))
      {
        return proxy == args[0];
      }
      else if ("hashCode".equals(name))
      {
        return System.identityHashCode(proxy);
      }
      else
      {
        return "WeakListenerProxy[" + _listenerRef.get() + "]";
      }
    }

    Object listener = _listenerRef.get();

    if (listener == null)
    {
      _removeFromSource(proxy);

      // Returning null would fail for primitive return types, so each type gets its zero value.
      return _defaultValue(method.getReturnType());
    }

    try
    {
      return method.invoke(listener, args);
    }
    catch (InvocationTargetException e)
    {
      // Rethrow the listener's own exception rather than the reflective wrapper.
      throw e.getCause();
    }
  }

  /**
   * Unregisters the proxy from its source, once.
   */
  private void _removeFromSource(Object proxy)
  {
    Object source = _sourceRef.get();

    // Removal is tried at most once, even if it failed; later calls only return the default value.
    if ((_removeMethod == null) || (source == null) || _removed)
    {
      return;
    }

    // Set before the call, so a removal that throws or calls back into invoke is not tried again.
    _removed = true;

    try
    {
      _removeMethod.invoke(source, proxy);
    }
    catch (Exception e)
    {
      _LOGGER.log(Level.WARNING, "Could not remove collected listener from " + source, e);
    }
  }

  /**
   * Returns the value a call returns when the listener is gone.
   */
  private static Object _defaultValue(Class type)
  {
    // void and reference return types get null.
    if (!type.isPrimitive() || (type == void.class))
    {
      return null;
    }

    // the zero value of the primitive type (false for boolean)
    return Array.get(Array.newInstance(type, 1), 0);
  }

  private final WeakReference<Object> _listenerRef;
  private final WeakReference<Object> _sourceRef;
  private final Method _removeMethod;
  private volatile boolean _removed;

  private static final Logger _LOGGER =
    Logger.getLogger(WeakListenerProxy.class.getName());
}
