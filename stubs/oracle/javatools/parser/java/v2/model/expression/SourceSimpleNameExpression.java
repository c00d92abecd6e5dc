package oracle.javatools.parser.java.v2.model.expression;

/**
 * A simple name used as an expression.  Stand-in for outside code, part of
 * the plain-text source model.
 */
public class SourceSimpleNameExpression
  extends SourceExpression
{
  /**
   * @param name the name
   */
  public SourceSimpleNameExpression(String name)
  {
    super(name);
  }
}
