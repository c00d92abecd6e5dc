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
 *     {@literal @}{@link Operation}(operation = "isSet", styleHint = "simple")
 *     boolean isXXX()
 *   </pre>
 * This instructs the XmlModel subsystem to determine if an attribute has been specified 
 * on the Document Node. 
 */
public class AttributeIsSetInvocationHandler extends AttributeInvocationHandler {
    public AttributeIsSetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("isSet", "simple");
    }

    //--------------------------------------------------------------------------
    // Implementation methods
    //--------------------------------------------------------------------------

    @Override
    protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, 
                                DynamicProxyContext context, Element parent,
                                QualifiedName attrName) 
        throws Throwable {
        // Presence alone counts: an attribute with an empty value still reports true, and a
        // DefaultValue annotation is never consulted.
        Attr attr = parent.getAttributeNodeNS(attrName.getNamespace(), attrName.getName());
        if (attr != null) {
            return true;
        }
        return false;
    }
}
