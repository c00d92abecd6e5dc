package oracle.bali.xml.beanmodel.impl.handlers.attribute;

import java.lang.reflect.Method;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Dynamic Proxy {@link java.lang.reflect.InvocationHandler} for method invocations on
 * {@link XmlBaseType} objects of the form:
 *   <pre>
 *     {@literal @}{@link Operation}(operation = "unset", styleHint = "simple")
 *     void unsetXXX()
 *   </pre>
 * This instructs the XmlModel subsystem to delete an attribute specified 
 * on the Document Node. 
 */
public class AttributeUnsetInvocationHandler extends AttributeInvocationHandler {
    public AttributeUnsetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("unset", "simple");
    }

    //--------------------------------------------------------------------------
    // Implementation methods
    //--------------------------------------------------------------------------

    @Override
    protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, 
                                DynamicProxyContext context, Element parent,
                                QualifiedName attrName)
        throws Throwable {
        // Unset on a missing attribute does nothing and does not throw.
        Attr attr = parent.getAttributeNodeNS(attrName.getNamespace(), attrName.getName());
        if (attr != null) {
            parent.removeAttributeNode(attr);
        }
        // Always null, matching a void method signature.
        return null;
    }
}
