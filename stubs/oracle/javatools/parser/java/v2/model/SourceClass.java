package oracle.javatools.parser.java.v2.model;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

/**
 * A class, interface or enum.  Its members are written in the order enum
 * constants, fields, initializers, constructors, methods, member types, each
 * kind in the order added.  Stand-in for outside code, part of the
 * plain-text source model.
 */
public class SourceClass
  extends SourceElement
{
  /**
   * @param factory the factory of the file the class is made for
   * @param kind class, interface or enum
   * @param name the simple name
   * @param typeParameters the type parameters, or null
   * @param superclass the extends clause, or null
   * @param interfaces the implemented (for an interface, extended)
   *        interfaces, or null
   */
  public SourceClass(SourceFactory factory, ClassKind kind, String name,
                     SourceTypeParameter[] typeParameters, SourceSuperclassClause superclass,
                     SourceInterfacesClause interfaces)
  {
    _factory = factory;
    _kind = kind;
    _name = name;
    _typeParameters = typeParameters;
    _superclass = superclass;
    if (interfaces != null)
    {
      for (SourceTypeReference type : interfaces.getInterfaces())
        _interfaces.add(type);
    }
  }

  /**
   * Adds modifiers.
   * @param modifiers java.lang.reflect.Modifier bits
   */
  public void addModifiers(int modifiers)
  {
    _modifiers |= modifiers;
  }

  /**
   * @return the simple name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Returns the package of the file the class is made for; this is known as
   * soon as the class is created.
   */
  public String getPackageName()
  {
    return _factory.getOwningSourceFile().getPackageName();
  }

  /**
   * Returns the qualified name: the package, the enclosing classes and the
   * simple name, separated by dots.
   */
  public String getQualifiedName()
  {
    SourceElement parent = getParent();
    if (parent instanceof SourceClass)
      return ((SourceClass)parent).getQualifiedName() + "." + _name;

    String packageName = getPackageName();
    return (packageName == null || packageName.isEmpty())? _name: packageName + "." + _name;
  }

  /**
   * @return the live list of the member types
   */
  public List<SourceClass> getSourceClasses()
  {
    return _classes;
  }

  /**
   * @return the live list of the implemented (for an interface, extended)
   *         interfaces
   */
  public List<SourceTypeReference> getSourceInterfaces()
  {
    return _interfaces;
  }

  /**
   * @return the live list of the field declarations
   */
  public List<SourceFieldDeclaration> getSourceFieldDeclarations()
  {
    return _fields;
  }

  /**
   * @return the live list of the initializer blocks
   */
  public List<SourceClassInitializer> getSourceInitializers()
  {
    return _initializers;
  }

  @Override
  public String getText()
  {
    StringBuilder sb = new StringBuilder();
    if (_docComment != null)
      sb.append(_docComment.getText()).append('\n');
    if (_modifiers != 0)
      sb.append(Modifier.toString(_modifiers)).append(' ');
    sb.append(_kind.getKeyword()).append(' ').append(_name);
    sb.append(SourceTypeParameter.getText(_typeParameters));
    if (_superclass != null)
      sb.append(' ').append(_superclass.getText());
    if (!_interfaces.isEmpty())
    {
      sb.append((_kind == ClassKind.INTERFACE)? " extends ": " implements ");
      sb.append(join(_interfaces, ", "));
    }
    sb.append("\n{\n");

    List<String> members = new ArrayList<String>();
    if (_kind == ClassKind.ENUM)
      members.add(join(_constants, ",\n") + ";");
    for (SourceFieldDeclaration field : _fields)
      members.add(field.getText());
    for (SourceClassInitializer initializer : _initializers)
      members.add(initializer.getText());
    for (SourceMethod method : _methods)
    {
      if (method.isConstructor())
        members.add(method.getText());
    }
    for (SourceMethod method : _methods)
    {
      if (!method.isConstructor())
        members.add(method.getText());
    }
    for (SourceClass member : _classes)
      members.add(member.getText());

    for (int i = 0; i < members.size(); i++)
    {
      if (i > 0)
        sb.append('\n');
      sb.append(indent(members.get(i))).append('\n');
    }
    return sb.append('}').toString();
  }

  @Override
  protected void addChild(SourceElement child)
  {
    if (child instanceof SourceMethod)
      _methods.add((SourceMethod)child);
    else if (child instanceof SourceFieldDeclaration)
      _fields.add((SourceFieldDeclaration)child);
    else if (child instanceof SourceEnumConstant)
      _constants.add((SourceEnumConstant)child);
    else if (child instanceof SourceClassInitializer)
      _initializers.add((SourceClassInitializer)child);
    else if (child instanceof SourceClass)
      _classes.add((SourceClass)child);
    else if (child instanceof SourceDocComment)
    {
      _docComment = (SourceDocComment)child;
      adopt(child);
    }
    else
      super.addChild(child);
  }

  private int _modifiers;
  private SourceDocComment _docComment;
  private final SourceFactory _factory;
  private final ClassKind _kind;
  private final String _name;
  private final SourceTypeParameter[] _typeParameters;
  private final SourceSuperclassClause _superclass;
  private final SourceChildren<SourceTypeReference> _interfaces =
    new SourceChildren<SourceTypeReference>(this);
  private final SourceChildren<SourceEnumConstant> _constants =
    new SourceChildren<SourceEnumConstant>(this);
  private final SourceChildren<SourceFieldDeclaration> _fields =
    new SourceChildren<SourceFieldDeclaration>(this);
  private final SourceChildren<SourceClassInitializer> _initializers =
    new SourceChildren<SourceClassInitializer>(this);
  private final SourceChildren<SourceMethod> _methods =
    new SourceChildren<SourceMethod>(this);
  private final SourceChildren<SourceClass> _classes =
    new SourceChildren<SourceClass>(this);
}
