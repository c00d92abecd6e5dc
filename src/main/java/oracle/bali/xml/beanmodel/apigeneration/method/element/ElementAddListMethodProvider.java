/*
 * Builds an "add" method for a repeating element: "add" plus the upperCamelCase element name, with
 * one parameter of the element's type. Eligibility comes from ElementListMethodProvider: the
 * element is in a list context or its maxOccurs is not 1.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.javatools.util.Pair;

/**
 * Element add method provider.
 */
public class ElementAddListMethodProvider extends ElementListMethodProvider {

    @Override
    protected String getMethodName(String elemName) {
        return "add" + NameUtil.upperCamelCase(elemName);
    }
    
    @Override
    protected List<Pair<String, String>> getParameters(
            GrammarComponent gc, String typeName, String elemName) {     
        // The single parameter pairs the resolved element type with an identifier made from the
        // element name, mirroring the element setter's parameter.
        return Collections.singletonList(
                   new Pair<String,String>(
                           typeName, 
                           GenerationUtils.getValidIdentifierName(elemName)));
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("add");    
    }

}
