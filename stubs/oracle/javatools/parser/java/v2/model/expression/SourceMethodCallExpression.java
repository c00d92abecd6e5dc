package oracle.javatools.parser.java.v2.model.expression;

/**
 * A method call, <code>target.name(args)</code>.  Stand-in for outside
 * code, part of the plain-text source model.
 */
public class SourceMethodCallExpression
  extends SourceExpression
{
  /**
   * @param target the receiver, or null
   * @param name the method name
   * @param arguments the arguments, or null for none
   */
  public SourceMethodCallExpression(SourceExpression target, String name,
                                    SourceListExpression arguments)
  {
    super(null);
    _target = target;
    _name = name;
    _arguments = arguments;
  }

  @Override
  public String getText()
  {
    String target = (_target == null)? "": _target.getText() + ".";
    String arguments = (_arguments == null)? "": _arguments.getText();
    return target + _name + "(" + arguments + ")";
  }

  private final SourceExpression _target;
  private final String _name;
  private final SourceListExpression _arguments;
}
