package oracle.javatools.parser.java.v2.model;

import java.util.List;

import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;

/**
 * An enum constant, <code>NAME(args)</code>.  Stand-in for outside code,
 * part of the plain-text source model.
 */
public class SourceEnumConstant
  extends SourceElement
{
  /**
   * @param name the name
   * @param arguments the constructor arguments, or null for none
   * @param body the members of the constant's class body, or null for none
   */
  public SourceEnumConstant(String name, SourceListExpression arguments,
                            List<SourceElement> body)
  {
    _name = name;
    _arguments = arguments;
    _body = body;
  }

  @Override
  public String getText()
  {
    String arguments = (_arguments == null)? "": "(" + _arguments.getText() + ")";
    return _name + arguments + bodyText(_body);
  }

  private final String _name;
  private final SourceListExpression _arguments;
  private final List<SourceElement> _body;
}
