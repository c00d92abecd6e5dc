/*
 * Serves a set call for the value property: it either clears the DOM node's text or converts the
 * first argument to a string and writes it, in CDATA form if the model metadata prefers that for
 * this key.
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

public class TypeSetInvocationHandler extends MethodInvocationHandler {
  @Override
  public final Operation getOperation() {
    return new OperationLiteral  ("set");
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
    // A null argument clears the node's text instead of storing anything; this step expects the
    // call to supply at least one argument.
    if (args[0] == null) {
      DomUtils.removeTextContent(context.getNode());
    } else {
      // A non-null argument goes through the base class's simple-type-to-string conversion for
      // this model and key.
      String value =  convertSimpleTypeToString(context.getXmlModel(), context.getXmlKey(), args[0]); 
  
      // An empty converted string also clears the text, so an empty value ends up the same as a
      // null one.
      if (value.isEmpty()) {
          DomUtils.removeTextContent(context.getNode());
      } else {
          // The CDATA choice is looked up per key from the model's metadata resolver on each call.
          boolean preferCDATA = context.getXmlModel().getXmlMetadataResolver().getPrefersCDATAValue(context.getXmlKey());
          DomUtils.setTextContent(context.getNode(), value, preferCDATA);
      }
    }
    
    // Setters have no result, so the proxy call yields null.
    return null;
  }

}
