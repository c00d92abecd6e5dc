package oracle.bali.xml.beanmodel.impl.handlers.element;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import oracle.bali.xml.beanmodel.BeanBaseRegistry;
import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;

/**
 * Dynamic Proxy {@link java.lang.reflect.InvocationHandler} for method invocations on
 * {@link oracle.bali.xml.beanmodel.XmlBaseType} objects of the form:
 *   <pre>
 *     {@literal @}{@link oracle.bali.xml.beanmodel.annotation.Operation}()
 *     XXX getXXX()
 *   </pre>
 * This instructs the XmlModel subsystem to locate an element as a child Node of the 
 * receiver Element and to create and return a proxy for it that implements XXX, 
 * if possible.
 */
public class ElementGetInvocationHandler extends ElementInvocationHandler {
    public ElementGetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("get", "simple");
    }

    @Override
    protected Object invokeImpl(XmlBaseType xmlModelRoot, Method method, Object[] args, 
                                DynamicProxyContext localContext, Element parentElement, 
                                XmlKey xmlKey, List<QualifiedName> childElementNames
    ) throws Throwable {
        // Matches every accepted name, including substitution-group members; a missing child
        // returns null.
        List<Element> children = 
            DomUtils.getNamedChildElements(parentElement, childElementNames);
        if (children.isEmpty()) {
            return null;
        }

        // the first matching child Element determines the type
        Element child = children.get(0);
        // The actual child name, not the method's declared name, keys the conversion, so
        // substitutes get their own metadata.
        QualifiedName childName = DomUtils.getQualifiedName(child);
        XmlKey newChildKey = localContext.getXmlModel().getElementKey(localContext.getXmlKey(), childName);
        Type returnType = null;
        
        // for a single-step key, let the first registry that knows the name pick the type
        if (newChildKey != null && newChildKey.getElementQNamePath().size() == 1) {
            List<BeanBaseRegistry> registries = 
                localContext.getXmlModel().getContext().getBeanRegistries();
            
            for (BeanBaseRegistry registry: registries) {
                Type type = registry.getClassForQualifiedName(childName);
                if (type != null) {
                    returnType = type;
                    break;
                }
            }
        }
        // Falls back to the declared generic return type when no registry maps the name.
        if (returnType == null)
            returnType = method.getGenericReturnType();
        return convertToType(returnType, localContext, child, newChildKey);
    }
}
