/*
 * Keeps one table that maps a method identifier to the handler implementing that bean method.
 * getInstance builds the single registry on first use and registers a fixed set of attribute,
 * element, element-list and type handlers. Each handler is keyed by the identifier it derives from
 * its own operation and property type. Callers then look up a handler by the identifier of the
 * invoked method and get null when none is registered. The table is a static concurrent map, so
 * later calls to registerMethodInvocationHandler add to the same table as the built-in handlers.
 */
package oracle.bali.xml.beanmodel.impl.handlers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.beanmodel.annotation.MethodIdentifier;
import oracle.bali.xml.beanmodel.impl.handlers.attribute.AttributeGetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.attribute.AttributeIsSetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.attribute.AttributeSetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.attribute.AttributeUnsetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.ElementCreateInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.ElementGetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.ElementSetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.ElementUnsetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.list.ElementAddListInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.list.ElementGetListInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.element.list.ElementWildcardGetListInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.type.TypeGetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.type.TypeGetTextInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.type.TypeSetInvocationHandler;
import oracle.bali.xml.beanmodel.impl.handlers.type.TypeSetTextInvocationHandler;

/**
 * Registry for BeanModel Method Invocation Handlers.
 */
public class MethodInvocationHandlerRegistry {
    // Singleton access to registry
    static public MethodInvocationHandlerRegistry getInstance() {
        // Double-checked lazy creation: all handlers are registered before the instance is
        // published. _sInstance is volatile, so the unlocked first read sees only a fully
        // filled registry.
        if (_sInstance == null) {
            synchronized (MethodInvocationHandlerRegistry.class) {
                // Rechecked under the lock because another thread may have built the registry
                // while this one waited. Because the map is static and already filled, a second
                // build would hit every key again, and each handler would be logged as a
                // duplicate.
                if (_sInstance == null) {
                    // Create the singleton instance
                    MethodInvocationHandlerRegistry registry = new MethodInvocationHandlerRegistry();
                    // Register known handlers
                    registry.registerMethodInvocationHandler(new AttributeGetInvocationHandler());
                    // Order only matters for clashes: if two handlers report equal identifiers,
                    // the first one registered stays and the later one is only logged.
                    registry.registerMethodInvocationHandler(new AttributeSetInvocationHandler());
                    registry.registerMethodInvocationHandler(new AttributeUnsetInvocationHandler());
                    registry.registerMethodInvocationHandler(new AttributeIsSetInvocationHandler());

                    registry.registerMethodInvocationHandler(new ElementGetInvocationHandler());
                    registry.registerMethodInvocationHandler(new ElementSetInvocationHandler());
                    registry.registerMethodInvocationHandler(new ElementUnsetInvocationHandler());
                    registry.registerMethodInvocationHandler(new ElementCreateInvocationHandler());

                    registry.registerMethodInvocationHandler(new ElementGetListInvocationHandler());
                    registry.registerMethodInvocationHandler(new ElementAddListInvocationHandler());
                    
                    registry.registerMethodInvocationHandler(new ElementWildcardGetListInvocationHandler());

                    registry.registerMethodInvocationHandler(new TypeGetInvocationHandler());
                    registry.registerMethodInvocationHandler(new TypeSetInvocationHandler());

                    registry.registerMethodInvocationHandler(new TypeGetTextInvocationHandler());
                    registry.registerMethodInvocationHandler(new TypeSetTextInvocationHandler());

                    _sInstance = registry;
                }
            }
        }
        return _sInstance;
    }

    /**
     * Register a new handler that will implement it's paired BeanModel API method.
     */
    public void registerMethodInvocationHandler(MethodInvocationHandler handler) {
        // getMethodIdentifier throws IllegalStateException for a handler whose operation data is
        // incomplete, so such a handler fails here and is never stored. putIfAbsent returns the
        // existing entry when the key is taken, which leaves the earlier handler in place.
        MethodInvocationHandler checkVal =
            _methodInvocationHandlerMap.putIfAbsent(handler.getMethodIdentifier(),
                                                    handler);
        if (checkVal != null) {
            // Duplicate handler, log error
            _sLogger.log(Level.SEVERE,
                         "Duplicate Bean Method Invocation Handler registered for " +
                         handler.getMethodIdentifier());
        }
    }

    /**
     * Return the MethodInvocationHandler registered to handle the passed in
     * method identifier OR null if none exist.
     */
    public MethodInvocationHandler getMethodInvocationHandler(MethodIdentifier identifier) {
        // ConcurrentHashMap rejects null keys with a NullPointerException, so this check reports
        // the misuse with a clearer message instead.
        if (identifier == null) {
            throw new IllegalArgumentException("getMethodInvocationHandler called with null identifier");
        }

        // Matching relies on MethodIdentifier equality, the same test invoke uses to check a
        // handler. An identifier with no registered handler yields null, which callers must
        // handle.
        return _methodInvocationHandlerMap.get(identifier);
    }

    // Private Methods

    private MethodInvocationHandlerRegistry() {
    }

    private static volatile MethodInvocationHandlerRegistry _sInstance = null;

    /**
     * Static rather than per instance. The constructor is private and only getInstance creates a
     * registry, so there is one table shared by every caller.
     */
    private static ConcurrentHashMap<MethodIdentifier, MethodInvocationHandler> _methodInvocationHandlerMap =
        new ConcurrentHashMap<MethodIdentifier, MethodInvocationHandler>();

    // Logger for class related messages
    private static final Logger _sLogger =
        java.util.logging.Logger.getLogger(MethodInvocationHandlerRegistry.class.getName());

}
