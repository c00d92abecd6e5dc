package oracle.javatools.parser.java.v2.model.expression;

import java.util.List;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;

/**
 * A class instance creation, <code>new T(args)</code>.  Stand-in for
 * outside code, part of the plain-text source model.
 */
public class SourceNewClassExpression
  extends SourceExpression
{
  /**
   * @param outer the enclosing instance, or null
   * @param type the class to instantiate
   * @param arguments the arguments, or null for none
   * @param body the members of an anonymous class body, or null for none
   */
  public SourceNewClassExpression(SourceExpression outer, SourceTypeReference type,
                                  SourceListExpression arguments, List<SourceElement> body)
  {
    super(null);
    _outer = outer;
    _type = type;
    _arguments = arguments;
    _body = body;
  }

  @Override
  public String getText()
  {
    String outer = (_outer == null)? "": _outer.getText() + ".";
    String arguments = (_arguments == null)? "": _arguments.getText();
    return outer + "new " + _type.getText() + "(" + arguments + ")" + bodyText(_body);
  }

  private final SourceExpression _outer;
  private final SourceTypeReference _type;
  private final SourceListExpression _arguments;
  private final List<SourceElement> _body;
}
