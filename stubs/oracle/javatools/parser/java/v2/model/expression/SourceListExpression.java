package oracle.javatools.parser.java.v2.model.expression;


import oracle.javatools.parser.java.v2.model.SourceChildren;
import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * A list of expressions, such as the arguments of a call; its text is the
 * expressions separated by commas, without parentheses.  Stand-in for
 * outside code, part of the plain-text source model.
 */
public class SourceListExpression
  extends SourceExpression
{
  /**
   * @param expressions the first expressions of the list
   */
  public SourceListExpression(SourceExpression... expressions)
  {
    super(null);
    for (SourceExpression expression : expressions)
      _expressions.add(expression);
  }

  @Override
  public String getText()
  {
    return join(_expressions, ", ");
  }

  @Override
  protected void addChild(SourceElement child)
  {
    if (child instanceof SourceExpression)
      _expressions.add((SourceExpression)child);
    else
      super.addChild(child);
  }

  private final SourceChildren<SourceExpression> _expressions =
    new SourceChildren<SourceExpression>(this);
}
