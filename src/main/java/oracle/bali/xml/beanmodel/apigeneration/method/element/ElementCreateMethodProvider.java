/*
 * Builds a "create" factory method for elements whose type is a ComplexType that the options do
 * not treat as simple. For an element the base reports as abstract, the method becomes generic. It
 * declares a type parameter T paired with the element's type name, returns T, and takes a
 * QualifiedName and a Class<T>. Non-abstract elements get a plain method with no parameters that
 * returns the element's type.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.Type;
import oracle.javatools.util.Pair;

/**
 * Element create method provider.
 */
public class ElementCreateMethodProvider extends ElementSingleMethodProvider {
    
    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // This overrides the single-occurrence check from ElementSingleMethodProvider without
        // calling super, so neither isList nor maxOccurs affects whether a create method is added.
        if (gc instanceof ElementDef) {    
            ElementDef element = (ElementDef)gc;
            Type type = element.getType();
            
            // only add create method to elements with complex content
            // TODO: is this restriction right, or should it be for complex 
            // or anySimple, or for any types that are contentful?
            try {
                // The type name is resolved here only to ask the options whether it is treated as
                // simple. If the resolution throws, the catch below returns false, so the element
                // gets no create method and the exception stops here.
                String typeName =
                    GenerationUtils.getTypeName(
                            type,
                            element.getName(),
                            mc.getParentClass(),
                            mc.getOptions(),
                            mc.getMetadataEvaluator());
                // Both conditions must hold. A complex type that the options treat as simple gets
                // no create method, and neither does a simple type.
                return ( (type instanceof ComplexType) &&
                         !mc.getOptions().treatAsSimple(typeName));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }    
    
    @Override
    protected String getMethodName(String elemName) {
        return "create" + NameUtil.upperCamelCase(elemName);
    }
    
    @Override
    protected String getReturnType(GrammarComponent gc, String typeName) {
        // Abstract elements return the type variable T declared by getTypeParameters, so the
        // caller gets the concrete class it passes in.
        return isAbstract(gc) ? "T" : typeName;
    }
    
    @Override
    protected List<Pair<String, String>> getParameters(
            GrammarComponent gc, String typeName, String elemName) {
        List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        // Non-abstract elements get an empty list, so the create method takes no arguments.
        if (isAbstract(gc)) {
            Pair<String, String> parameter = new Pair<String, String>();
            parameter.setFirst("oracle.bali.xml.grammar.QualifiedName");
            parameter.setSecond("qName");
            parameters.add(parameter);
            
            parameter = new Pair<String, String>();
            parameter.setFirst("java.lang.Class<T>");
            parameter.setSecond(
                    GenerationUtils.getValidIdentifierName(elemName + "Class"));
            parameters.add(parameter);
        }
        return parameters;
    }
    
    @Override
    protected List<Pair<String, String>> getTypeParameters(GrammarComponent gc, String typeName) {
        List<Pair<String, String>> generics = new ArrayList<Pair<String, String>>();
        // This must agree with getReturnType and getParameters: all three branch on the same
        // isAbstract check, so T is declared exactly when it is used. Non-abstract elements get an
        // empty list.
        if (isAbstract(gc)) {
            generics.add(new Pair<String, String>("T", typeName));
        }
        return generics;
    }

    @Override
    protected Operation getOperation() {
        return new OperationLiteral("create");    
    }

}
