package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Base class for element list method providers.
 */
public abstract class ElementListMethodProvider extends ElementMethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // create list methods for elements with max occurs not equal to 1
        if (gc instanceof ElementDef) {
            ElementDef element = (ElementDef)gc;
            // An element gets list methods when it is forced to a list or its maxOccurs is
            // anything but 1, including 0 and unbounded; this is the exact complement of the
            // single-method rule.
            return (isList || element.getMaxOccurs() != 1);
        }
        return false;
    }
    
}
