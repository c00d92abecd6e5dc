/*
 * Builds the getter for an XML attribute: the method name is "get" followed by the attribute name
 * passed through GenerationUtils.getValidMethodName, and the return type is the resolved type name
 * unchanged. It also adds a "get" operation annotation and, when the grammar gives one, a
 * default-value annotation. The base class limits it to AttributeDef components and resolves the
 * type name.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.attribute;

import oracle.bali.xml.beanmodel.annotation.DefaultValue;
import oracle.bali.xml.beanmodel.annotation.DefaultValueLiteral;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Attribute get method provider.
 */
public class AttributeGetMethodProvider extends AttributeMethodProvider {

    @Override
    protected String getMethodName(String attrName) {
        // Unlike the set, isSet and unset providers, this uses getValidMethodName rather than
        // NameUtil.upperCamelCase.
        return "get" + GenerationUtils.getValidMethodName(attrName);
    }
    
    @Override
    protected String getReturnType(GrammarComponent gc, String typeName) {
        return typeName;
    }
    
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("get");    
    }

    @Override
    protected DefaultValue getDefaultValue(MethodContext mc, GrammarComponent gc) {
        // A declared default wins over a fixed value. For example, an attribute with no default
        // but a fixed value of "1.0" yields DefaultValueLiteral("1.0"). With neither value, or for
        // a component that is not an AttributeDef, null is returned and no default annotation is
        // produced.
        if (gc instanceof AttributeDef) {
            AttributeDef attribute = (AttributeDef)gc;
            String defaultValue = attribute.getDefaultValue();
            if (defaultValue == null) {
                defaultValue = attribute.getFixedValue();
            }
            if (defaultValue != null) {
                return new DefaultValueLiteral(defaultValue);
            }
        }
        return null;
    }

}
