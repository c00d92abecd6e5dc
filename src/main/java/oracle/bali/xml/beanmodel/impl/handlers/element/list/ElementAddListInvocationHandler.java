/*
 * Handles an add call on a List property. It rejects a null argument, wraps the parent element's
 * matching children in a list from createChildList, and appends the argument to that list,
 * returning null.
 */
package oracle.bali.xml.beanmodel.impl.handlers.element.list;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;

/**
 * The InvocationHandler implementation used for add operations on Java List
 * properties.
 */
public class ElementAddListInvocationHandler
  extends ElementListInvocationHandler
{
  public Operation getOperation()
  {
    return new OperationLiteral("add", "simple");
  }

  protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args,
                              DynamicProxyContext context, Element parent,
                              XmlKey childKey,
                              List<QualifiedName> childNames) throws Throwable
  {
    // The null check runs before the list is built, so a null item never reaches the list's
    // element conversion or DOM insertion.
    if (args[0] == null)
    {
      throw new IllegalArgumentException("Method: " + method + " cannot be " +
                                         "called with a null argument");
    }
    
    Type listItemType = method.getGenericReturnType();
    List list = createChildList(context, parent, childNames,
                                listItemType);
    // Appending calls the list's add at index size(). That add inserts the item's backing element
    // into the parent DOM element.
    list.add(args[0]);
    return null;
  }

}
