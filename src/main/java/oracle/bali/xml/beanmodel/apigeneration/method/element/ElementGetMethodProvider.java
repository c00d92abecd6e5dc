/*
 * Builds the getter for a single-occurrence element: "get" plus the valid method name, returning
 * the resolved type name unchanged.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Element get method provider.
 */
public class ElementGetMethodProvider extends ElementSingleMethodProvider {

    @Override
    protected String getMethodName(String elemName) {
        // Like the attribute getter, this uses getValidMethodName rather than upperCamelCase.
        return "get" + GenerationUtils.getValidMethodName(elemName);
    }

    @Override
    protected String getReturnType(GrammarComponent gc, String typeName) {
        return typeName;
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("get");    
    }

}
