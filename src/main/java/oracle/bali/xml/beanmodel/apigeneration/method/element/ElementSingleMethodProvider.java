package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarComponent;

/**
 * Base class for element single (non-list) method providers.
 */
public abstract class ElementSingleMethodProvider extends ElementMethodProvider {

    @Override
    public boolean shouldAddMethod(MethodContext mc, GrammarComponent gc, boolean isList) {
        // create single (non-list) methods for elements with max occurs equal to 1
        if (gc instanceof ElementDef) {
            ElementDef element = (ElementDef)gc;
            // This is the exact complement of the list rule: only non-list elements with maxOccurs
            // exactly 1.
            return (!isList && element.getMaxOccurs() == 1);
        }
        return false;
    }
    
}
