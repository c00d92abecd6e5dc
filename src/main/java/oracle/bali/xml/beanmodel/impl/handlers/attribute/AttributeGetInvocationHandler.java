package oracle.bali.xml.beanmodel.impl.handlers.attribute;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.DefaultValue;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Dynamic Proxy {@link java.lang.reflect.InvocationHandler} for method invocations on
 * {@link XmlBaseType} objects of the form:
 *   <pre>
 *     {@literal @}{@link Operation}(operation = "get", styleHint = "simple")
 *     XXX getXXX()
 *   </pre>
 * This instructs the XmlModel subsystem to locate an attribute on the Document Node
 * and to convert and return its value as XXX, falling back to the
 * {@link DefaultValue} of the method if the attribute is not present.
 */
public class AttributeGetInvocationHandler extends AttributeInvocationHandler {
    public AttributeGetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("get", "simple");
    }

    //--------------------------------------------------------------------------
    // Implementation methods
    //--------------------------------------------------------------------------

    @Override
    protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args,
                                DynamicProxyContext context, Element parent,
                                QualifiedName attrName) throws Throwable {

        // The lookup is by namespace and local name, so a prefixed attribute matches whatever
        // prefix the document uses.
        Attr attr = parent.getAttributeNodeNS(attrName.getNamespace(), attrName.getName());
        if (attr != null) {
            // The attribute key is derived from the receiver's key and the attribute name, and
            // drives how the text is converted.
            XmlKey attrKey = context.getXmlModel().getAttributeKey(context.getXmlKey(), attrName);
            return convertToReturnType(method, context, attr, attrKey);
        } else {
            // An absent attribute yields the annotated default, converted as if it were the
            // attribute's text; with no annotation the result is null.
            DefaultValue defaultValue = method.getAnnotation(DefaultValue.class);
            if (defaultValue != null) {
                XmlKey attrKey = context.getXmlModel().getAttributeKey(context.getXmlKey(), attrName);
                return _convertDefaultToReturnType(method.getGenericReturnType(), context, 
                                                   attrKey, defaultValue.value());
            }
        }

        // Reached only when the attribute is missing and no DefaultValue annotation exists, so a
        // primitive return type would fail to unbox here.
        return null;
    }

    /**
     * Converts a DefaultValue string into the method's return type; for a parameterized type the
     * raw class decides the branch, while the full generic type is still passed to the conversion.
     */
    private Object _convertDefaultToReturnType(Type desiredType, DynamicProxyContext context, 
                                                 XmlKey nodeToConvertKey, String defaultValue) {
        Class desiredClass = null;
        if (desiredType instanceof ParameterizedType) {
            desiredClass = (Class)((ParameterizedType)desiredType).getRawType();
        } else {
            desiredClass = (Class)desiredType;
        }
        // A bean-typed property has no string default, so null is returned instead of a proxy.
        if (XmlBaseType.class.isAssignableFrom(desiredClass)) {
            // Don't handle this case.
            return null;
        } else {
            // DOM Node and Simple type conversions follow.
            return convertToSimpleType(desiredType, context.getXmlModel(), nodeToConvertKey, defaultValue);
        }
    }
}
