/*
 * Supplies the getter for the text of a mixed-content complex type: the fixed name getTextContent
 * and a get operation, while eligibility and property naming come from TypeMixedMethodProvider.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.grammar.GrammarComponent;

public class TypeGetTextMethodProvider
  extends TypeMixedMethodProvider
{
  public TypeGetTextMethodProvider()
  {
    super();
  }

  protected String getMethodName(String typeName)
  {
    return "getTextContent";
  }

  protected String getReturnType(GrammarComponent grammarComponent, String typeName)
  {
    // Text content is returned as a plain String, whatever typeName was resolved.
    return "java.lang.String";
  }

  protected Operation getOperation()
  {
    return new OperationLiteral("get");
  }
}
