/*
 * Serves a get call on a List property by returning a list backed by the parent's child elements
 * whose names match childNames. The item type comes from the method's generic return type, which
 * must be exactly List with one type argument. Any other return type throws IllegalStateException
 * before a list is created.
 */
package oracle.bali.xml.beanmodel.impl.handlers.element.list;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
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
 * The InvocationHandler implementation used for get calls to retrieve a
 * Java List property.
 */
public class ElementGetListInvocationHandler
  extends ElementListInvocationHandler
{
  public Operation getOperation()
  {
    return new OperationLiteral("get", "list");
  }

  protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args,
                              DynamicProxyContext context, Element parent,
                              XmlKey childKey,
                              List<QualifiedName> childNames) throws Throwable
  {
    Type listItemType = _getListItemType(method);
    // A fresh list is returned on each call, and its child elements are collected lazily on first
    // access rather than here.
    return createChildList(context, parent, childNames,
                           listItemType);

  }

  /**
   * Extracts T from a declared return type of List<T>. For example, List<Foo> yields Foo, while a
   * raw List or ArrayList<Foo> throws.
   */
  private Type _getListItemType(Method method)
  {
    Type type = method.getGenericReturnType();
    if (type instanceof ParameterizedType)
    {
      ParameterizedType pType = (ParameterizedType)type;
      // The raw type is compared by equality, so a return type that is a subtype of List, such as
      // ArrayList, is refused.
      if (!List.class.equals(pType.getRawType()))
      {
        throw new IllegalStateException("ElementGetListInvocationHandler " +
                                        "expects the method to have a List " +
                                        "return type, instead found: " + type);
      }
      
      Type[] typeArgs = pType.getActualTypeArguments();
      // List declares one type parameter, so a parameterized List normally yields exactly one
      // argument here.
      if (typeArgs.length == 1)
      {
        return typeArgs[0];
      }
      else
      {
        throw new IllegalStateException("ElementGetListInvocationHandler " +
                                        "expects the returned List to be " +
                                        "parameterized with a type argument, " +
                                        "instead found: " + type);
      }
    }
    else
    {
      // Reached when the return type is a raw List or any other non-generic type.
      throw new IllegalStateException("ElementGetListInvocationHandler " +
                                      "expects the method to have a " +
                                      "parameterized return type, instead " +
                                      "found: " + type);
    }         
  }

}
