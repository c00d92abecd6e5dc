/*
 * Builds a "get...List" accessor for repeating elements, returning java.util.List of the element's
 * type. Eligibility comes from ElementListMethodProvider.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Element getList method provider.
 */
public class ElementGetListMethodProvider extends ElementListMethodProvider {

    @Override
    protected String getMethodName(String elemName) {
        return "get" + NameUtil.upperCamelCase(elemName) + "List";
    }
    
    @Override
    protected String getReturnType(GrammarComponent gc, String typeName) {
        // For a resolved type name X, the return type is the string "java.util.List<X>".
        return "java.util.List<" + typeName + ">";
    }
    
    @Override
    protected Operation getOperation() {
        // The second value, "list", sets this apart from the single-element "get" operation.
        return new OperationLiteral("get", "list");    
    }

}
