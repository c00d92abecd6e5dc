package oracle.javatools.parser.java.v2.model;

import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;

/**
 * An annotation, <code>@T(args)</code>.  Stand-in for outside code, part of
 * the plain-text source model.
 */
public class SourceAnnotation
  extends SourceElement
{
  /**
   * @param type the annotation type, as written in Java
   * @param arguments the element values (such as <code>type = "get"</code>),
   *        or null for none
   */
  public SourceAnnotation(String type, SourceListExpression arguments)
  {
    _type = type;
    _arguments = arguments;
  }

  @Override
  public String getText()
  {
    String arguments = (_arguments == null)? "": _arguments.getText();
    return "@" + _type + (arguments.isEmpty()? "": "(" + arguments + ")");
  }

  private final String _type;
  private final SourceListExpression _arguments;
}
