package oracle.bali.xml.beanmodel.impl.handlers;

import java.lang.reflect.Method;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Node;

/**
 * Handler for methods on the base BeanModel types.
 */
public class XmlBaseTypeInvocationHandler {
    public XmlBaseTypeInvocationHandler() {
        // Initialize the expected method signatures
        try {
            // The Method objects are looked up once here, so invoke can dispatch with equals()
            // against these fixed signatures.
            _getDomNodeMethod = XmlBaseType.class.getDeclaredMethod(_METHOD_NAME_GET_DOM_NODE);
            _getXmlKeyMethod = XmlBaseType.class.getDeclaredMethod(_METHOD_NAME_GET_XML_KEY);
            _addCommentBeforeMethod = XmlBaseType.class.getDeclaredMethod(_METHOD_NAME_ADD_COMMENT_BEFORE,
                                                                          new Class [] { String.class });
            _addCommentAfterMethod = XmlBaseType.class.getDeclaredMethod(_METHOD_NAME_ADD_COMMENT_AFTER,
                                                                         new Class [] { String.class });

            _equalsMethod = Object.class.getDeclaredMethod(_METHOD_NAME_EQUALS,
                                                           new Class [] {Object.class});
            _hashCodeMethod = Object.class.getDeclaredMethod(_METHOD_NAME_HASH_CODE);
        } catch (NoSuchMethodException e) {
            // Can never happen at runtime since the method names and signatures fixed at compile time
            // If it does then we have a problem!
            throw new IllegalStateException("XmlBaseTypeInvocationHandler: Can't find expected Method object (see chained exception)",
                                            e);
        }
    }

    /**
     * Handle execution of XmlBaseType method logic.
     */
    public Object invoke(XmlBaseType proxy, Method method, Object[] args,
                         DynamicProxyContext context)
        throws  Throwable {
        // Double check that a method declared on XmlBaseType is being called
        Class declaringClass = method.getDeclaringClass();
        // Object methods are accepted as well, since a proxy routes equals, hashCode and toString
        // through its invocation handler.
        if (declaringClass != XmlBaseType.class &&
            declaringClass != Object.class) {
            throw new IllegalStateException("XmlBaseTypeInvocationHandler invoked to handle method not declared on XmlBaseType");
        }
        
        // Find the correct implementation given the method
        if (_getDomNodeMethod.equals(method)) {
            return context.getNode();
        }
        
        if (_getXmlKeyMethod.equals(method)) {
            return context.getXmlKey();
        }

        if (_addCommentBeforeMethod.equals(method) || _addCommentAfterMethod.equals(method)) {
            if (args[0] == null) {
                throw new IllegalStateException("XmlBaseTypeInvocationHandler for addComment requires a non-null comment argument");
            }
            Node node = context.getNode();
            // A comment is inserted as a sibling, so the node needs a parent; the document root's
            // element would fail here.
            if (node.getParentNode() == null) {
                throw new IllegalStateException("XmlBaseTypeInvocationHandler for addComment requires a node with a parent");
            }
            DomPosition pos = _addCommentBeforeMethod.equals(method) ? DomPositionFactory.before(node) : DomPositionFactory.after(node);
            Node comment = context.getXmlModel().getDocument().createComment(args[0].toString());
            DomUtils.insertNodeAtPosition(pos, comment);
            return null;
        }
        
        if (_equalsMethod.equals(method)) {
            Object test = args[0];
            if ((test instanceof XmlBaseType)) {
                Node testNode = ((XmlBaseType)test).getDomNode();
                // Equality is identity of the underlying DOM node, so two proxies over the same
                // node are equal. hashCode below uses the same node so the two stay consistent.
                return (context.getNode() == testNode);
            }
            // Different class, must be false
            return false;
        }

        if (_hashCodeMethod.equals(method)) {
            return context.getNode().hashCode();
        }

        if (method.getDeclaringClass() == Object.class) {
            // Any other Object method, such as toString, is invoked reflectively on the underlying
            // DOM node, since calling it on the proxy would route back through this handler.
            return method.invoke(context.getNode(), args);
        }

        // We should never get here
        throw new IllegalStateException("No invocation handler found for method: " + method);
    }

    // -------------------------------- Class Variables -------------------------------------------
    private static final String _METHOD_NAME_GET_DOM_NODE = "getDomNode";
    private static final String _METHOD_NAME_GET_XML_KEY = "getXmlKey";
    private static final String _METHOD_NAME_ADD_COMMENT_BEFORE = "addCommentBefore";
    private static final String _METHOD_NAME_ADD_COMMENT_AFTER = "addCommentAfter";
    
    private static final String _METHOD_NAME_EQUALS = "equals";
    private static final String _METHOD_NAME_HASH_CODE = "hashCode";

    // ----------------------------------- Instance Variables ------------------------------------
    // Methods we know and need to take specific action to handle
    private final Method _getDomNodeMethod;
    private final Method _getXmlKeyMethod;
    private final Method _equalsMethod;
    private final Method _hashCodeMethod;
    private final Method _addCommentBeforeMethod;
    private final Method _addCommentAfterMethod;

}
