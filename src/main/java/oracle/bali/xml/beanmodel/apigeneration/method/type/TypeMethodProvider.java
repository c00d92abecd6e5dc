/*
 * Base for method providers keyed on a grammar type. By default a method is added for any complex
 * type, and no qualified-name annotation is produced.
 */
package oracle.bali.xml.beanmodel.apigeneration.method.type;

import oracle.bali.xml.beanmodel.apigeneration.method.MethodContext;
import oracle.bali.xml.beanmodel.apigeneration.method.MethodProvider;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;

public abstract class TypeMethodProvider
  extends MethodProvider
{
  public boolean shouldAddMethod(MethodContext context, GrammarComponent grammarComponent, boolean allowCollection)
  {
    // Subclasses narrow this test; context and allowCollection are not consulted here.
    return grammarComponent instanceof ComplexType;
  }

  protected SourceAnnotation getQualifiedNameAnnotation(SourceFactory sourceFactory, QualifiedName qName)
  {
    // Yields no annotation for any qName unless a subclass overrides it.
    return null;
  }
}
