/*
 * Supplies the pieces of a generated getter for a complex type whose base type is simple: the
 * fixed name getValue, the resolved type name as the return type, and a get operation.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.grammar.GrammarComponent;

public class TypeGetMethodProvider
  extends TypeSimpleMethodProvider
{
  public TypeGetMethodProvider()
  {
    super();
  }

  protected String getMethodName(String typeName)
  {
    // The typeName argument is ignored, so every qualifying type gets the same getter name.
    return "getValue";
  }

  protected String getReturnType(GrammarComponent grammarComponent, String typeName)
  {
    return typeName;
  }

  protected Operation getOperation()
  {
    return new OperationLiteral("get");
  }
}
