/*
 * Builds a new child element and wraps it in a proxy, for "create" methods. The child name
 * defaults to the first accepted name and the proxy type to the method's return type; a
 * two-argument call may replace either. The type must extend XmlBaseType and the name must be one
 * the property accepts, or IllegalStateException is thrown. The element is made by the model's
 * document but not inserted into the parent; its context is registered with the caller's context,
 * and a set call can place it later.
 */
package oracle.bali.xml.beanmodel.impl.handlers.element;

import java.lang.reflect.Method;
import java.util.List;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.DynamicProxyFactory;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ElementCreateInvocationHandler extends ElementInvocationHandler {
    public ElementCreateInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("create");
    }

    @Override
    protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args, 
                                DynamicProxyContext context, Element parent,
                                XmlKey childKey, List<QualifiedName> childNames
    ) throws Throwable {
        // Throws IndexOutOfBoundsException when the accepted-name list is empty.
        QualifiedName childName = childNames.get(0);
        Class returnType = method.getReturnType();
        // an explicit (name, type) pair may override the defaults
        if (args != null && args.length == 2) {
            if (args[0] instanceof QualifiedName) {
                childName = (QualifiedName)args[0];
            }
            if (args[1] instanceof Class) {
                returnType = (Class)args[1];
            }
        }
        if (!XmlBaseType.class.isAssignableFrom(returnType)) {
            throw new IllegalStateException("ElementCreateInvocationHandler asked to create a type that"
                    + " does not extend XmlBaseType");
        }

        // Names outside the accepted list are rejected; that list includes substitution group
        // members when the grammar defines them.
        if (childNames.contains(childName) == false) {
            throw new IllegalStateException("ElementCreateInvocationHandler asked to create an invalid"
                    + " element");
        }

        XmlModel model = context.getXmlModel();
        Document document = model.getDocument();
        Element newElement = document.createElementNS(childName.getNamespace(), childName.getName());
        // The key comes from the caller's key plus the chosen name, so a substituted name gets its
        // own key.
        XmlKey derivedKey = context.getXmlModel().getElementKey(context.getXmlKey(), childName);
        DynamicProxyContext newContext = new DynamicProxyContext(model, newElement, derivedKey,
                                                                 returnType.getClassLoader());
        // Links the new context to the caller's context before the proxy is returned.
        context.addAssociatedContext(newContext);
        return DynamicProxyFactory.getInstance().createProxyInstance(newContext, returnType);
    }
}
