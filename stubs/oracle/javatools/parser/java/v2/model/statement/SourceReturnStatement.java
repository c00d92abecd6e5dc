package oracle.javatools.parser.java.v2.model.statement;

import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * A return statement.  Stand-in for outside code, part of the plain-text
 * source model.
 */
public class SourceReturnStatement
  extends SourceStatement
{
  /**
   * @param expression the value returned, or null
   */
  public SourceReturnStatement(SourceExpression expression)
  {
    super(null);
    _expression = expression;
  }

  @Override
  public String getText()
  {
    return (_expression == null)? "return;": "return " + _expression.getText() + ";";
  }

  private final SourceExpression _expression;
}
