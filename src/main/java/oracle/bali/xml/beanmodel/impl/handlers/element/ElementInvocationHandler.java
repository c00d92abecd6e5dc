/*
 * Shared base for handlers that act on child elements of the element behind a proxy. The final
 * invokeImpl resolves the property's qualified name, derives its XmlKey from the context key,
 * expands the name into the list of element names the property accepts, checks that the context
 * node is an Element, and hands all of it to the subclass hook. Because the list is computed once
 * per call and passed down, create, get, set and unset agree on which children belong to the
 * property.
 */
package oracle.bali.xml.beanmodel.impl.handlers.element;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.handlers.MethodInvocationHandler;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;

/**
 * Base class for method invocations on {@link oracle.bali.xml.beanmodel.XmlBaseType}
 * objects. Provides common functionality for the simple, or single Element, case.
 * The names accepted for a property include the members of the element's substitution
 * group. When asked to return the value of XSD type that has one or more child Elements
 * it interprets the document by using the first child Element as the hint for type selection.
 */
public abstract class ElementInvocationHandler extends MethodInvocationHandler {
    protected ElementInvocationHandler() {
        super();
    }

    //--------------------------------------------------------------------------
    // PropertyTypeHinted implementation
    //--------------------------------------------------------------------------

    @Override
    public final PropertyType getPropertyType() {
        // Every element handler reports the "element" property type; final so subclasses keep it.
        return new PropertyTypeLiteral("element");
    }

    //--------------------------------------------------------------------------
    // Implementation methods
    //--------------------------------------------------------------------------

    @Override
    protected final Object invokeImpl(XmlBaseType xmlModelRoot, Method method, 
                                        Object[] args, DynamicProxyContext localContext
    ) throws Throwable {
        QualifiedName childName = getQualifiedName(localContext, method, true);
        // Key of the child property, derived from the parent's key and the child name; it selects
        // the grammar component used to expand the accepted names.
        XmlKey xmlKey = localContext.getXmlModel().getElementKey(localContext.getXmlKey(), 
                                                                  childName);
        // The names are computed before the node-type check, so grammar lookups run even when the
        // node is then rejected.
        List<QualifiedName> childElementNames = getQualifiedNames(childName, xmlKey, 
                                                                  localContext);
        // A non-element context node is rejected with IllegalStateException before the cast.
        if (!DomUtils.isElement(localContext.getNode())) {
            throw new IllegalStateException("Expected Element Node type but found node: " + localContext.getNode());
        }
        Element parentElement = (Element)localContext.getNode();
        return invokeImpl(xmlModelRoot, method, args, localContext, parentElement, xmlKey, 
                          childElementNames);
    }

    /**
     * Subclass hook receiving the checked parent Element, the child property's key and the
     * accepted child names.
     */
    protected abstract Object invokeImpl(XmlBaseType xmlModelRoot, Method method, Object[] args, 
                                         DynamicProxyContext localContext, Element parentElement, 
                                         XmlKey xmlKey, List<QualifiedName> childElements
    ) throws Throwable;

    /**
     * Returns the names accepted for one element property. When the key maps to an ElementDef, the
     * list holds the name itself unless the definition is abstract, followed by each member of its
     * substitution group; otherwise it holds just the one name. Example: an abstract head with two
     * substitutes yields only those two names, and an abstract head with an empty group yields an
     * empty list.
     */
    private List<QualifiedName> getQualifiedNames(QualifiedName qName, XmlKey childKey,
                                                  DynamicProxyContext context) {
        GrammarComponent component = context.getXmlModel().getGrammarComponent(childKey);
        if (component != null && component instanceof ElementDef) {
            List<QualifiedName> qNames = new ArrayList<QualifiedName>();
            ElementDef elementDef = (ElementDef)component;
            // An abstract element cannot appear in an XML instance, so its own name is left out.
            if (!elementDef.isAbstract()) qNames.add(qName);
            // Group entries come back as Object and are cast to ElementDef.
            for (Object obj: elementDef.getSubstitutionGroup().getElementDefs()) {
                ElementDef substElement = (ElementDef)obj;
                qNames.add(substElement.getQualifiedName());
            }
            return qNames;
        }
        // Without an ElementDef the single given name is returned in an immutable list, so callers
        // must not add to it.
        return Collections.singletonList(qName);
    }
}
