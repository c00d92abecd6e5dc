package oracle.javatools.parser.java.v2.model.statement;

import oracle.javatools.parser.java.v2.model.expression.SourceExpression;

/**
 * An expression used as a statement.  Stand-in for outside code, part of the
 * plain-text source model.
 */
public class SourceExpressionStatement
  extends SourceStatement
{
  /**
   * @param expression the expression
   */
  public SourceExpressionStatement(SourceExpression expression)
  {
    super(null);
    _expression = expression;
  }

  @Override
  public String getText()
  {
    return _expression.getText() + ";";
  }

  private final SourceExpression _expression;
}
