package oracle.javatools.parser.java.v2.model;

import java.lang.reflect.Modifier;

import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;

/**
 * A method or a constructor.  A method without a body is written with a
 * semicolon (an interface or abstract method); a constructor takes the name
 * of its class.  Stand-in for outside code, part of the plain-text source
 * model.
 */
public class SourceMethod
  extends SourceElement
{
  /**
   * @param typeParameters the type parameters, or null
   * @param returnType the return type, or null for a constructor
   * @param name the name, or null for a constructor
   * @param parameters the parameters, or null for none
   * @param exceptions the exceptions thrown, or null for none
   * @param body the body, or null for none
   */
  public SourceMethod(SourceTypeParameter[] typeParameters, SourceTypeReference returnType,
                      String name, SourceFormalParameterList parameters,
                      SourceTypeReference[] exceptions, SourceBlock body)
  {
    _typeParameters = typeParameters;
    _returnType = returnType;
    _name = name;
    _parameters = parameters;
    _exceptions = exceptions;
    _body = body;
    if (body != null)
      adopt(body);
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
   * @return true for a constructor
   */
  public boolean isConstructor()
  {
    return _name == null;
  }

  @Override
  public String getText()
  {
    StringBuilder sb = new StringBuilder();
    if (_docComment != null)
      sb.append(_docComment.getText()).append('\n');
    for (SourceAnnotation annotation : _annotations)
      sb.append(annotation.getText()).append('\n');
    if (_modifiers != 0)
      sb.append(Modifier.toString(_modifiers)).append(' ');
    String typeParameters = SourceTypeParameter.getText(_typeParameters);
    if (!typeParameters.isEmpty())
      sb.append(typeParameters).append(' ');
    if (isConstructor())
    {
      SourceElement parent = getParent();
      sb.append((parent instanceof SourceClass)? ((SourceClass)parent).getName(): "");
    }
    else
    {
      sb.append(_returnType.getText()).append(' ').append(_name);
    }
    sb.append('(').append((_parameters == null)? "": _parameters.getText()).append(')');
    if (_exceptions != null && _exceptions.length > 0)
      sb.append(" throws ").append(join(java.util.Arrays.asList(_exceptions), ", "));
    if (_body == null)
      sb.append(';');
    else
      sb.append('\n').append(_body.getText());
    return sb.toString();
  }

  @Override
  protected void addChild(SourceElement child)
  {
    if (child instanceof SourceAnnotation)
      _annotations.add((SourceAnnotation)child);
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
  private final SourceChildren<SourceAnnotation> _annotations =
    new SourceChildren<SourceAnnotation>(this);
  private final SourceTypeParameter[] _typeParameters;
  private final SourceTypeReference _returnType;
  private final String _name;
  private final SourceFormalParameterList _parameters;
  private final SourceTypeReference[] _exceptions;
  private final SourceBlock _body;
}
