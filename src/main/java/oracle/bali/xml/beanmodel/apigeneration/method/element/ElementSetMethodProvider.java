/*
 * Builds the setter for a single-occurrence element: "set" plus the upperCamelCase element name,
 * with one parameter of the element's type and a "set" operation. Elements with a simple type also
 * get their constraint message as the method comment.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.javatools.util.Pair;

/**
 * Element set method provider.
 */
public class ElementSetMethodProvider extends ElementSingleMethodProvider {

    @Override
    protected String getMethodComment(MethodContext mc, GrammarComponent gc) {
        String comment = null;
        if (gc instanceof ElementDef) {
            ElementDef element = (ElementDef)gc;
            // Only SimpleType element types yield a comment. Complex types, a null or empty
            // message, and components that are not ElementDef all return null.
            if (element.getType() instanceof SimpleType) {
                String constraints = TypeUtils.getSimpleTypeMessage((SimpleType)element.getType());
                if (constraints != null && ! constraints.isEmpty()) {
                    comment = constraints;
                }
            }
        }        
        return comment;
    }
    
    @Override
    protected String getMethodName(String elemName) {
        return "set" + NameUtil.upperCamelCase(elemName);
    }
    
    @Override
    protected List<Pair<String, String>> getParameters(
            GrammarComponent gc, String typeName, String elemName) {     
        // Pairs the parameter type with the parameter name, in that order. The name comes from the
        // element name through getValidIdentifierName.
        return Collections.singletonList(
                   new Pair<String,String>(
                            typeName, 
                            GenerationUtils.getValidIdentifierName(elemName)));
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("set");    
    }

}
