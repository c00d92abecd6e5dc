/*
 * Supplies the setter for mixed-content text: the method setTextContent takes one String parameter
 * and is marked as a set operation.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.annotation.Operation;
import oracle.bali.xml.beanmodel.annotation.OperationLiteral;
import oracle.bali.xml.beanmodel.apigeneration.NameUtil;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.javatools.util.Pair;

public class TypeSetTextMethodProvider
  extends TypeMixedMethodProvider
{
  public TypeSetTextMethodProvider()
  {
    super();
  }

  protected String getMethodName(String typeName)
  {
    return "setTextContent";
  }

  protected List<Pair<String, String>> getParameters(GrammarComponent grammarComponent, String typeName, String parameterName)
  {
    // Both typeName and parameterName are ignored. The parameter is typed as String, and its name
    // is derived from TextContent by NameUtil.lowerCamelCase.
    return Collections.singletonList(new Pair<String, String>("java.lang.String", NameUtil.lowerCamelCase("TextContent")));
  }

  protected Operation getOperation()
  {
    return new OperationLiteral("set");
  }
}
