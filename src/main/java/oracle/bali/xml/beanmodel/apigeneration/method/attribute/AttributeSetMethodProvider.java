/*
 * Builds the setter for an XML attribute: "set" plus the upperCamelCase attribute name, taking one
 * parameter of the attribute's resolved type and tagged with a "set" operation. When the
 * attribute's simple type has constraints, the constraint message from TypeUtils becomes the
 * generated method's comment.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.attribute;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.javatools.util.Pair;

/**
 * Attribute set method provider.
 */
public class AttributeSetMethodProvider extends AttributeMethodProvider {

    @Override
    protected String getMethodComment(MethodContext mc, GrammarComponent gc) {
        // The result stays null, meaning no comment, for a component that is not an AttributeDef
        // or when the constraint message is null or empty.
        String comment = null;
        if (gc instanceof AttributeDef) {
            AttributeDef attr = (AttributeDef)gc;
            // The attribute's type goes straight to getSimpleTypeMessage with no instanceof check,
            // unlike the element setter, which checks for SimpleType first.
            String constraints = TypeUtils.getSimpleTypeMessage(attr.getType());
            if (constraints != null && ! constraints.isEmpty()) {
                comment = constraints;
            }
        }        
        return comment;
    }

    @Override
    protected String getMethodName(String attrName) {
        return "set" + NameUtil.upperCamelCase(attrName);
    }
    
    @Override
    protected List<Pair<String, String>> getParameters(
            GrammarComponent gc, String typeName, String attrName) {     
        // Each pair holds the parameter type first and the parameter name second. The name comes
        // from the attribute name via getValidIdentifierName, so the single parameter is named
        // after the attribute.
        return Collections.singletonList(
                        new Pair<String, String>(
                            typeName, 
                            GenerationUtils.getValidIdentifierName(attrName)));
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("set");    
    }

}
