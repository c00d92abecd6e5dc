/*
 * Shared base for the text-content getter and setter. A method is offered only for a complex type
 * of variety 4. For that type the property is the fixed name TextContent in the type's own target
 * namespace, with property type text. The eligibility test, the qualified name and the type name
 * all check the same variety, so they agree on which components qualify.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import oracle.bali.xml.beanmodel.annotation.PropertyType;
import oracle.bali.xml.beanmodel.annotation.PropertyTypeLiteral;
import oracle.bali.xml.beanmodel.apigeneration.GenerationUtils;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;

public abstract class TypeMixedMethodProvider
  extends TypeMethodProvider
{
  public boolean shouldAddMethod(MethodContext context, GrammarComponent grammarComponent, boolean allowCollection)
  {
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      // variety 4 marks a type with mixed content
      return complexType.getVariety() == 4;
    }
    // Non-complex components never qualify, so simple types get no text methods.
    return false;
  }

  protected PropertyType getPropertyType()
  {
    return new PropertyTypeLiteral("text");
  }

  protected QualifiedName getQualifiedName(MethodContext context, GrammarComponent grammarComponent)
  {
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      // This repeats the variety test in shouldAddMethod, so null comes back for any component
      // that method rejects.
      if(complexType.getVariety() == 4)
      {
        // Pairs the fixed local name TextContent with the complex type's own target namespace, not
        // with a base type's.
        return QualifiedName.getQualifiedName(complexType.getTargetNamespace(), "TextContent");
      }
    }
    return null;
  }

  protected String getTypeName(MethodContext context, GrammarComponent grammarComponent)
    throws Exception
  {
    if (grammarComponent instanceof ComplexType)
    {
      ComplexType complexType = (ComplexType)grammarComponent;
      if(complexType.getVariety() == 4)
      {
        // Resolves the Java type for the TextContent property of this complex type using the
        // context's parent class, options and metadata evaluator.
        return GenerationUtils.getTypeName(complexType, "TextContent", context.getParentClass(), context.getOptions(),
                                           context.getMetadataEvaluator());
      }
    }
    return null;
  }
}
