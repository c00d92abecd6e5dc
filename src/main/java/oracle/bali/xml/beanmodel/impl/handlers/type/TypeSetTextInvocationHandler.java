/*
 * Serves a set call for the text property by writing the first argument's toString form into the
 * DOM node, in CDATA form if the model metadata prefers that for this key.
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

public class TypeSetTextInvocationHandler extends MethodInvocationHandler {

  @Override
  public final Operation getOperation() {
    return new OperationLiteral  ("set");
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
    // Unlike the value setter, a null argument is rejected with an IllegalArgumentException naming
    // the method, rather than clearing the text.
    if (args[0] == null) {
      throw new IllegalArgumentException("Method: " + method + 
                                         " cannot be called with a null argument");
    }

    boolean preferCDATA = context.getXmlModel().getXmlMetadataResolver().getPrefersCDATAValue(context.getXmlKey());
    // No conversion or empty check happens here, so an empty string is written as it is and a
    // non-String argument is stored through its toString.
    DomUtils.setTextContent(context.getNode(), args[0].toString(), preferCDATA);
    
    return null;
  }

}
