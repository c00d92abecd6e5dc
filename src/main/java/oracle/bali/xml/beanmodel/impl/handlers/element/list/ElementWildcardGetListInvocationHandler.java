package oracle.bali.xml.beanmodel.impl.handlers.element.list;

import java.lang.reflect.Method;
import java.util.List;

import oracle.bali.xml.beanmodel.XmlBaseType;
import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.impl.DynamicProxyContext;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Element;

/**
 * The InvocationHandler implementation used when a Java List is needed to
 * manage a collection of child Element objects that conform to a Grammar
 * wildcard.
 */
public class ElementWildcardGetListInvocationHandler
  extends ElementListInvocationHandler
{
  public Operation getOperation()
  {
    return new OperationLiteral("get", "wildcard");
  }

  protected Object invokeImpl(XmlBaseType proxy, Method method, Object[] args,
                              DynamicProxyContext context, Element parent,
                              XmlKey childKey,
                              List<QualifiedName> childNames) throws Throwable
  {
    // Wildcard children have no single declared type, so XmlBaseType is the fallback, and items
    // are typed by registry lookup where one is found.
    return createChildList(context, parent, childNames,
                           XmlBaseType.class);
  }

}
