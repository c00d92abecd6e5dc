/*
 * Serves a get call for the text property by returning the node's text content as a string,
 * without the conversion step the value getter in this package applies.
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

public class TypeGetTextInvocationHandler extends MethodInvocationHandler {
  @Override
  public final Operation getOperation() {
    return new OperationLiteral  ("get");
  }

  @Override
  public final PropertyType getPropertyType() {
    return new PropertyTypeLiteral  ("text");
  }

  @Override
  protected final Object invokeImpl(final XmlBaseType proxy, 
                                    final Method method, 
                                    final Object[] args, 
                                    final DynamicProxyContext context) throws Throwable
  {
    // Whatever DomUtils.getTextContent returns is handed back unchanged, so the caller always sees
    // the raw string form.
    return DomUtils.getTextContent(context.getNode());
  }

}
