/*
 * Shared base for the attribute method providers. It accepts AttributeDef components, tags each
 * generated method with property type "attribute", and takes the qualified name and Java type name
 * from the attribute definition. Subclasses supply the method name, operation, return type and
 * parameters, and may narrow shouldAddMethod further.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.attribute;

import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodProvider;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;

/**
 * Base class for attribute method providers.
 */
public abstract class AttributeMethodProvider extends MethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // This is the widest filter among the attribute providers. The unset provider narrows it
        // to optional attributes, and the isSet provider gates it on an option.
        return (gc instanceof AttributeDef);
    }
    
    @Override
    protected PropertyType getPropertyType() {
        return new PropertyTypeLiteral("attribute");
    }
    
    @Override
    protected QualifiedName getQualifiedName(MethodContext mc, GrammarComponent gc) {
        // Any component that is not an AttributeDef gets a null qualified name.
        if (gc instanceof AttributeDef) {
            AttributeDef attr = (AttributeDef)gc;
            return attr.getQualifiedName();
        }
        return null;
    }

    @Override
    protected String getTypeName(MethodContext mc, GrammarComponent gc) throws Exception {
        if (gc instanceof AttributeDef) {
            AttributeDef attr = (AttributeDef)gc;
            // The type is resolved from the attribute's type, its name, the parent class being
            // generated, the options and the metadata evaluator. Any exception from the resolution
            // reaches the caller, because this method declares throws Exception.
            return GenerationUtils.getTypeName(
                    attr.getType(), attr.getName(), mc.getParentClass(), 
                    mc.getOptions(), mc.getMetadataEvaluator());
        }
        return null;
    }
        
}
