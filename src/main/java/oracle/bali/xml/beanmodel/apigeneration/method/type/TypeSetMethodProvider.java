/*
 * Supplies the setter for a complex type whose base type is simple. It uses the fixed name
 * setValue and one parameter named value of the resolved type name. It marks the method as a set
 * operation and takes its comment from the simple base type's message when there is one.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.javatools.util.Pair;

public class TypeSetMethodProvider
  extends TypeSimpleMethodProvider
{
  public TypeSetMethodProvider()
  {
    super();
  }

  protected String getMethodComment(MethodContext context, GrammarComponent grammarComponent)
  {
    // The comment stays null when the component is not complex, when its base is not simple, or
    // when the base type yields no message.
    String comment = null;
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      Type baseType = complexType.getBaseType();
      if (baseType instanceof SimpleType)
      {
        String typeComments = TypeUtils.getSimpleTypeMessage((SimpleType)baseType);
        // An empty message is treated like a null one, so no blank comment is emitted.
        if (typeComments != null && !typeComments.isEmpty())
          comment = typeComments;
      }
    }
    return comment;
  }

  protected String getMethodName(String typeName)
  {
    return "setValue";
  }

  protected List<Pair<String, String>> getParameters(GrammarComponent grammarComponent, String typeName, String parameterName)
  {
    // The parameterName argument is ignored: the single parameter is always named value and typed
    // as typeName.
    return Collections.singletonList(new Pair<String, String>(typeName, "value"));
  }

  protected Operation getOperation()
  {
    return new OperationLiteral("set");
  }
}
