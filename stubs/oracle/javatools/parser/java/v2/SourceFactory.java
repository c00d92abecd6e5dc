package oracle.javatools.parser.java.v2;

import java.util.List;

import oracle.javatools.parser.java.v2.model.ClassKind;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceExpressionStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;

/**
 * Creates the elements of one source file.  Types, expressions and
 * statements given as text are kept as that text.  Stand-in for outside
 * code, part of the plain-text source model.
 */
public class SourceFactory
{
  /**
   * @param file the file the elements are made for
   */
  public SourceFactory(SourceFile file)
  {
    _file = file;
  }

  /**
   * @return the file the elements are made for
   */
  public SourceFile getOwningSourceFile()
  {
    return _file;
  }

  // ----------------------------------------------------------------------
  // types and classes

  /**
   * @param type a type name, such as <code>java.lang.String</code>
   * @return a reference to the type
   */
  public SourceTypeReference createType(String type)
  {
    return new SourceTypeReference(type);
  }

  /**
   * @param text a type as written in Java, generic arguments included
   * @return a reference to the type
   */
  public SourceTypeReference createTypeFromText(String text)
  {
    return new SourceTypeReference(text);
  }

  /**
   * @param name the name of a type parameter
   * @return the type parameter
   */
  public SourceTypeParameter createTypeParameter(String name)
  {
    return new SourceTypeParameter(name, null);
  }

  /**
   * @param name the name of a type parameter
   * @param bound its bound
   * @return the type parameter
   */
  public SourceTypeParameter createTypeParameter(String name, SourceTypeReference bound)
  {
    return new SourceTypeParameter(name, bound);
  }

  /**
   * @param superclass the superclass
   * @return an extends clause
   */
  public SourceSuperclassClause createSuperclassClause(SourceTypeReference superclass)
  {
    return new SourceSuperclassClause(superclass);
  }

  /**
   * @param interfaces the interfaces
   * @return an implements clause (for an interface, its extends clause)
   */
  public SourceInterfacesClause createInterfacesClause(SourceTypeReference... interfaces)
  {
    return new SourceInterfacesClause(interfaces);
  }

  /**
   * @param kind class, interface or enum
   * @param name the simple name
   * @return a class with no supertypes
   */
  public SourceClass createClass(ClassKind kind, String name)
  {
    return createClass(kind, name, null, null, null, null);
  }

  /**
   * @param kind class, interface or enum
   * @param name the simple name
   * @param superclass the extends clause, or null
   * @param interfaces the interfaces clause, or null
   * @param members members to add, or null
   * @return the class
   */
  public SourceClass createClass(ClassKind kind, String name, SourceSuperclassClause superclass,
                                 SourceInterfacesClause interfaces, List<SourceElement> members)
  {
    return createClass(kind, name, null, superclass, interfaces, members);
  }

  /**
   * @param kind class, interface or enum
   * @param name the simple name
   * @param typeParameters the type parameters, or null
   * @param superclass the extends clause, or null
   * @param interfaces the interfaces clause, or null
   * @param members members to add, or null
   * @return the class
   */
  public SourceClass createClass(ClassKind kind, String name,
                                 SourceTypeParameter[] typeParameters,
                                 SourceSuperclassClause superclass,
                                 SourceInterfacesClause interfaces, List<SourceElement> members)
  {
    SourceClass sourceClass =
      new SourceClass(this, kind, name, typeParameters, superclass, interfaces);
    if (members != null)
    {
      for (SourceElement member : members)
        member.addSelf(sourceClass);
    }
    return sourceClass;
  }

  // ----------------------------------------------------------------------
  // members

  /**
   * @param modifiers java.lang.reflect.Modifier bits
   * @param type the type
   * @param name the name
   * @return a field without initializer
   */
  public SourceFieldDeclaration createFieldDeclaration(int modifiers, SourceTypeReference type,
                                                       String name)
  {
    return new SourceFieldDeclaration(modifiers, type, name, null);
  }

  /**
   * @param modifiers java.lang.reflect.Modifier bits
   * @param type the type
   * @param name the name
   * @param initializer the initial value
   * @return the field
   */
  public SourceFieldDeclaration createFieldDeclaration(int modifiers, SourceTypeReference type,
                                                       String name, SourceExpression initializer)
  {
    return new SourceFieldDeclaration(modifiers, type, name, initializer);
  }

  /**
   * @param returnType the return type
   * @param name the name
   * @param parameters the parameters, or null for none
   * @param exceptions the exceptions thrown, or null
   * @param body the body, or null for an abstract method
   * @return the method
   */
  public SourceMethod createMethod(SourceTypeReference returnType, String name,
                                   SourceFormalParameterList parameters,
                                   SourceTypeReference[] exceptions, SourceBlock body)
  {
    return new SourceMethod(null, returnType, name, parameters, exceptions, body);
  }

  /**
   * @param typeParameters the type parameters, or null
   * @param returnType the return type
   * @param name the name
   * @param parameters the parameters, or null for none
   * @param exceptions the exceptions thrown, or null
   * @param body the body, or null for an abstract method
   * @return the method
   */
  public SourceMethod createMethod(SourceTypeParameter[] typeParameters,
                                   SourceTypeReference returnType, String name,
                                   SourceFormalParameterList parameters,
                                   SourceTypeReference[] exceptions, SourceBlock body)
  {
    return new SourceMethod(typeParameters, returnType, name, parameters, exceptions, body);
  }

  /**
   * @param parameters the parameters, or null for none
   * @param exceptions the exceptions thrown, or null
   * @param body the body
   * @return a constructor, named after the class it is added to
   */
  public SourceMethod createConstructor(SourceFormalParameterList parameters,
                                        SourceTypeReference[] exceptions, SourceBlock body)
  {
    return new SourceMethod(null, null, null, parameters, exceptions, body);
  }

  /**
   * @param block the block
   * @return a static initializer
   */
  public SourceClassInitializer createStaticInitializer(SourceBlock block)
  {
    return new SourceClassInitializer(true, block);
  }

  /**
   * @param name the name
   * @param arguments the constructor arguments, or null
   * @param body the members of the constant's class body, or null
   * @return an enum constant
   */
  public SourceEnumConstant createEnumConstant(String name, SourceListExpression arguments,
                                               List<SourceElement> body)
  {
    return new SourceEnumConstant(name, arguments, body);
  }

  /**
   * @param parameters the parameters
   * @return a parameter list
   */
  public SourceFormalParameterList createFormalParameterList(SourceLocalVariable... parameters)
  {
    return new SourceFormalParameterList(parameters);
  }

  /**
   * @param type the type
   * @param name the name
   * @return a variable or parameter
   */
  public SourceLocalVariable createLocalVariable(SourceTypeReference type, String name)
  {
    return new SourceLocalVariable(0, type, name, 0, null);
  }

  /**
   * @param modifiers java.lang.reflect.Modifier bits
   * @param type the type
   * @param name the name
   * @param dimensions array dimensions after the name
   * @param initializer the initial value, or null
   * @return a variable or parameter
   */
  public SourceLocalVariable createLocalVariable(int modifiers, SourceTypeReference type,
                                                 String name, int dimensions,
                                                 SourceExpression initializer)
  {
    return new SourceLocalVariable(modifiers, type, name, dimensions, initializer);
  }

  // ----------------------------------------------------------------------
  // statements and expressions

  /**
   * @return an empty block
   */
  public SourceBlock createBlock()
  {
    return new SourceBlock();
  }

  /**
   * @param text a statement as written in Java, with its semicolon
   * @return the statement
   */
  public SourceStatement createStatement(String text)
  {
    return new SourceStatement(text);
  }

  /**
   * @param expression the expression
   * @return the expression as a statement
   */
  public SourceExpressionStatement createExpressionStatement(SourceExpression expression)
  {
    return new SourceExpressionStatement(expression);
  }

  /**
   * @param expression the value returned
   * @return a return statement
   */
  public SourceReturnStatement createReturnStatement(SourceExpression expression)
  {
    return new SourceReturnStatement(expression);
  }

  /**
   * @param text an expression as written in Java
   * @return the expression
   */
  public SourceExpression createExpression(String text)
  {
    return new SourceExpression(text);
  }

  /**
   * @param text an expression as written in Java, or an annotation element
   *        value pair such as <code>type = "get"</code>
   * @return the expression
   */
  public SourceExpression createExpressionFromText(String text)
  {
    return new SourceExpression(text);
  }

  /**
   * @param name a name
   * @return the name as an expression
   */
  public SourceSimpleNameExpression createSimpleNameExpression(String name)
  {
    return new SourceSimpleNameExpression(name);
  }

  /**
   * @param outer the enclosing instance, or null
   * @param type the class to instantiate
   * @param arguments the arguments, or null
   * @param body the members of an anonymous class body, or null
   * @return the creation expression
   */
  public SourceNewClassExpression createNewClassExpression(SourceExpression outer,
                                                           SourceTypeReference type,
                                                           SourceListExpression arguments,
                                                           List<SourceElement> body)
  {
    return new SourceNewClassExpression(outer, type, arguments, body);
  }

  /**
   * @param target the receiver, or null
   * @param name the method name
   * @param arguments the arguments, or null
   * @return the method call
   */
  public SourceExpression createMethodCall(SourceExpression target, String name,
                                           SourceListExpression arguments)
  {
    return new SourceMethodCallExpression(target, name, arguments);
  }

  /**
   * @param operator the operator code; 6 is <code>=</code>
   * @param left the variable assigned
   * @param right the value
   * @return the assignment
   */
  public SourceAssignmentExpression createAssignment(int operator, SourceExpression left,
                                                     SourceExpression right)
  {
    return new SourceAssignmentExpression(operator, left, right);
  }

  /**
   * @param arguments the first arguments
   * @return an argument list
   */
  public SourceListExpression createArgumentList(SourceExpression... arguments)
  {
    return new SourceListExpression(arguments);
  }

  /**
   * @param expressions the first expressions
   * @return an expression list
   */
  public SourceListExpression createExpressionList(SourceExpression... expressions)
  {
    return new SourceListExpression(expressions);
  }

  // ----------------------------------------------------------------------
  // comments and annotations

  /**
   * @param text a comment with its delimiters
   * @return the comment
   */
  public SourceLexicalComment createComment(String text)
  {
    return new SourceLexicalComment(text);
  }

  /**
   * @param text a piece of doc comment text
   * @return the fragment
   */
  public SourceDocTextFragment createDocTextFragment(String text)
  {
    return new SourceDocTextFragment(text);
  }

  /**
   * @param fragments the text fragments
   * @return a doc comment description
   */
  public SourceDocDescription createDocDescription(SourceDocTextFragment... fragments)
  {
    return new SourceDocDescription(fragments);
  }

  /**
   * @param description the description
   * @return a doc comment
   */
  public SourceDocComment createDocComment(SourceDocDescription description)
  {
    return new SourceDocComment(description);
  }

  /**
   * @param type the annotation type
   * @param arguments the element values, or null
   * @return the annotation
   */
  public SourceAnnotation createAnnotation(String type, SourceListExpression arguments)
  {
    return new SourceAnnotation(type, arguments);
  }

  private final SourceFile _file;
}
