/*
 * Shared base for handlers that act on one attribute of the element behind a bean proxy. The final
 * invokeImpl resolves the attribute's qualified name from the context and the invoked method,
 * checks that the context node is an Element, then passes that element and the name to the
 * abstract invokeImpl each subclass implements. Subclasses therefore never receive a non-element
 * node and never resolve the name themselves.
 */
package oracle.bali.xml.beanmodel.impl.handlers.attribute;

import java.lang.reflect.Method;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.handlers.MethodInvocationHandler;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Element;

public abstract class AttributeInvocationHandler extends MethodInvocationHandler {
    protected AttributeInvocationHandler() {
        super();
    }

    //--------------------------------------------------------------------------
    // PropertyTypeHinted implementation
    //--------------------------------------------------------------------------

    @Override
    public final PropertyType getPropertyType() {
        // Every attribute handler reports the "attribute" property type; the method is final so no
        // subclass can change it.
        return new PropertyTypeLiteral("attribute");
    }

    //--------------------------------------------------------------------------
    // Implementation methods
    //--------------------------------------------------------------------------

    @Override
    protected final Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, 
                                      DynamicProxyContext context) throws Throwable {
        // The name is resolved before the node check, so a failure in the name lookup surfaces
        // ahead of the node-type error.
        QualifiedName attrName = getQualifiedName(context, method, true);
        // Attribute access needs an Element; any other node type is rejected with
        // IllegalStateException here rather than failing later on the cast.
        if (!DomUtils.isElement(context.getNode())) {
            throw new IllegalStateException("Expected Element Node type but found node: " + context.getNode());
        }
        Element element = (Element)context.getNode();
        return invokeImpl(proxy, method, args, context, element, attrName);
    }

    /**
     * Subclass hook that gets the checked parent Element and the resolved attribute name; what it
     * returns becomes the proxy method's result.
     */
    protected abstract Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, 
                                         DynamicProxyContext context, Element parent,
                                         QualifiedName attrName
    ) throws Throwable;
}
