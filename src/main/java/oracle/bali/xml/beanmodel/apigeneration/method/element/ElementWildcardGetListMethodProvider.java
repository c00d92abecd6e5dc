/*
 * Builds one fixed accessor, getElementWildcardList, for wildcard components. It returns a list of
 * XmlBaseType, is tagged with a get operation qualified by "wildcard", and reports the XML Schema
 * anyType qualified name.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Wildcard;

/**
 * Element wildcard getList method provider.
 */
public class ElementWildcardGetListMethodProvider extends ElementMethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // Replaces the ElementDef check entirely: only Wildcard components qualify, and isList is
        // ignored.
        return (gc instanceof Wildcard);
    }
    
    @Override
    protected String getMethodName(String elemName) {
        // The element name is ignored, so every wildcard yields the same method name.
        return "getElementWildcardList";
    }
    
    @Override
    protected String getReturnType(GrammarComponent gc, String typeName) {
        return "java.util.List<oracle.bali.xml.beanmodel.XmlBaseType>";
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("get", "wildcard");    
    }

    @Override
    protected QualifiedName getQualifiedName(MethodContext mc, GrammarComponent gc) {
        // A wildcard is not an ElementDef, so the base lookup would return null. This always
        // reports the XML Schema namespace with local name "anyType" instead, whatever the
        // component.
        return QualifiedName.getQualifiedName(
                "http://www.w3.org/2001/XMLSchema", "anyType");
    }

}
