/*
 * Builds an "is...Set" method that returns boolean for an attribute, but only when the
 * generateAttrDefaultValues option is on.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.attribute;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Attribute isSet method provider.
 */
public class AttributeIsSetMethodProvider extends AttributeMethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // With the option off, no isSet method is added for any component. With it on, the base
        // class check applies, so only AttributeDef components qualify.
        if (mc.getOptions().generateAttrDefaultValues()) {
            return super.shouldAddMethod(mc, gc, isList);
        }
        return false;
    }
    
    @Override
    protected String getReturnType(GrammarComponent gc, String typeName) {
        return "boolean";
    }
    
    @Override
    protected String getMethodName(String attrName) {
        // The name is "is" plus the upperCamelCase form of the attribute name plus "Set".
        return "is" + NameUtil.upperCamelCase(attrName) + "Set";    
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("isSet");    
    }

}
