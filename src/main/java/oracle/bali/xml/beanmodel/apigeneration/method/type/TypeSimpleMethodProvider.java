/*
 * Shared base for the getValue and setValue providers. A method is offered only for a complex type
 * whose base type is a simple type. The property's qualified name and Java type both come from
 * that simple base type, not from the complex type itself. Both return null whenever
 * shouldAddMethod would reject the component.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;

public abstract class TypeSimpleMethodProvider
  extends TypeMethodProvider
{
  public boolean shouldAddMethod(MethodContext context, GrammarComponent grammarComponent, boolean allowCollection)
  {
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      // A complex type whose base type is complex or null fails the instanceof test and gets no
      // value methods.
      return complexType.getBaseType() instanceof SimpleType;
    }
    return false;
  }

  protected PropertyType getPropertyType()
  {
    return new PropertyTypeLiteral("value");
  }

  protected QualifiedName getQualifiedName(MethodContext context, GrammarComponent grammarComponent)
  {
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      Type baseType = complexType.getBaseType();
      // The namespace and local name are the base type's, so two complex types that extend the
      // same simple type share one qualified name.
      if (baseType instanceof SimpleType)
        return QualifiedName.getQualifiedName(baseType.getTargetNamespace(), baseType.getName());
    }
    return null;
  }

  protected String getTypeName(MethodContext context, GrammarComponent grammarComponent)
    throws Exception
  {
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      Type baseType = complexType.getBaseType();
      if (baseType instanceof SimpleType)
        return GenerationUtils.getTypeName(baseType, baseType.getName(), context.getParentClass(), context.getOptions(), context.getMetadataEvaluator());
    }
    return null;
  }
}
