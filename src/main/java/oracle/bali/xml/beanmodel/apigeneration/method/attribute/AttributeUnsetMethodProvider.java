/*
 * Builds an "unset" method, "unset" plus the upperCamelCase attribute name, tagged with an "unset"
 * operation. Only attributes not marked required get one.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.attribute;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Attribute unset method provider.
 */
public class AttributeUnsetMethodProvider extends AttributeMethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // This replaces the base AttributeDef check instead of calling it. A required attribute,
        // or any component that is not an AttributeDef, gets no unset method.
        if (gc instanceof AttributeDef) {
            AttributeDef attr = (AttributeDef)gc;
            return !attr.isRequired();            
        }
        return false;
    }
    
    @Override
    protected String getMethodName(String attrName) {
        return "unset" + NameUtil.upperCamelCase(attrName);
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("unset");    
    }

}
