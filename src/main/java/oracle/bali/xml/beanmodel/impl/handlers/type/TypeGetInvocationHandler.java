/*
 * Serves a get call on a bean proxy by reading the text content of the proxy's DOM node and
 * passing it through the base class's simple-return-type conversion.
 */
package oracle.bali.xml.beanmodel.impl.handlers.type;

import java.lang.reflect.Method;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.beanmodel.impl.handlers.MethodInvocationHandler;
import oracle.bali.xml.dom.util.DomUtils;

public class TypeGetInvocationHandler extends MethodInvocationHandler {
  @Override
  public final Operation getOperation() {
    return new OperationLiteral  ("get");
  }

  @Override
  public final PropertyType getPropertyType() {
    return new PropertyTypeLiteral  ("value");
  }

  @Override
  protected final Object invokeImpl(final XmlBaseType proxy, 
                                    final Method method, 
                                    final Object[] args, 
                                    final DynamicProxyContext context) throws Throwable
  {   
    // The text is read from the node on each call rather than cached, so edits made directly to
    // the DOM show up in the next get.
    String value = DomUtils.getTextContent(context.getNode());
    
    // The invoked method, model and key travel with the raw text, so the conversion can depend on
    // which method and which node are involved; its result is what the proxy caller receives.
    return convertToSimpleReturnType(method,
                                     context.getXmlModel(),
                                     context.getXmlKey(),
                                     value);
  }

}
