/*
 * Builds an "unset" method for each element eligible under ElementSingleMethodProvider, with no
 * required check, unlike the attribute unset provider.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.element;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;

/**
 * Element unset method provider.
 */
public class ElementUnsetMethodProvider extends ElementSingleMethodProvider {

    @Override
    protected String getMethodName(String elemName) {
        return "unset" + NameUtil.upperCamelCase(elemName);
    }
        
    @Override
    protected Operation getOperation() {
        return new OperationLiteral("unset");    
    }

}
