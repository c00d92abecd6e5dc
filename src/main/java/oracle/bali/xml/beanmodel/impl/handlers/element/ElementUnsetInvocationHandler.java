/*
 * Removes every child element of the proxy's element whose name the property accepts, including
 * substitution group members, for "unset" methods in "simple" style. When no child matches, the
 * document is unchanged; the handler always returns null.
 */
package oracle.bali.xml.beanmodel.impl.handlers.element;

import java.lang.reflect.Method;
import java.util.List;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;

public class ElementUnsetInvocationHandler extends ElementInvocationHandler {
    public ElementUnsetInvocationHandler() {
        super();
    }

    @Override
    public Operation getOperation() {
        return new OperationLiteral("unset", "simple");
    }
    
    @Override
    protected Object invokeImpl(XmlBaseType xmlModelRoot, Method method, Object[] args, 
                                DynamicProxyContext localContext, Element parent,
                                XmlKey xmlKey, List<QualifiedName> childNames
    ) throws Throwable {
        // The matches are gathered into a list before any removal takes place.
        List<Element> elementsToRemove = DomUtils.getNamedChildElements(parent, childNames);
        for (Element element : elementsToRemove) {
            parent.removeChild(element);
        }
        return null;
    }
}
