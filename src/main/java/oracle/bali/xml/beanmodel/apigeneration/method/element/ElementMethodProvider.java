/*
 * Shared base for the element method providers. It accepts ElementDef components, tags methods
 * with property type "element", and takes the qualified name and Java type name from the element
 * definition. The list and single subclasses narrow shouldAddMethod by occurrence and list
 * context, and the create and wildcard providers replace it outright.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodProvider;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.TypeUtils;

/**
 * Base class for element method providers.
 */
public abstract class ElementMethodProvider extends MethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        return (gc instanceof ElementDef);
    }
    
    @Override
    protected PropertyType getPropertyType() {
        return new PropertyTypeLiteral("element");
    }
    
    @Override
    protected QualifiedName getQualifiedName(MethodContext mc, GrammarComponent gc) {
        // Components that are not ElementDef, such as wildcards, get null here unless a subclass
        // overrides this method.
        if (gc instanceof ElementDef) {
            ElementDef element = (ElementDef)gc;
            return element.getQualifiedName();
        }
        return null;
    }

    @Override
    protected String getTypeName(MethodContext mc, GrammarComponent gc) throws Exception {
        // The result stays null for components that are not ElementDef.
        String typeName = null;
        if (gc instanceof ElementDef) {
            ElementDef element = (ElementDef)gc;
            Type type = element.getType();
            // Any exception from the type resolution goes to the caller, unlike in
            // ElementCreateMethodProvider.shouldAddMethod, which catches it.
            typeName = GenerationUtils.getTypeName(
                    type,
                    element.getName(),
                    mc.getParentClass(),
                    mc.getOptions(),
                    mc.getMetadataEvaluator());
            // for types treated as simple, use the type name of the simple ancestor
            if (mc.getOptions().treatAsSimple(typeName)) {
                // When the options treat the resolved name as simple, the name is worked out a
                // second time from the type's simple ancestor. This uses the overload without the
                // element name or parent class, so the generated accessors use that simple type in
                // place of the element's own type.
                SimpleType simpleType = TypeUtils.getSimpleTypeAncestor(type);
                typeName = 
                    GenerationUtils.getTypeName(
                        simpleType,
                        mc.getOptions(),
                        mc.getMetadataEvaluator());
            }                   
        }
        return typeName;
    }
    
}
