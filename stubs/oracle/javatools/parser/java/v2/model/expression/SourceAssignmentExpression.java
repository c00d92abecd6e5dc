package oracle.javatools.parser.java.v2.model.expression;

/**
 * An assignment.  Stand-in for outside code, part of the plain-text source
 * model.
 */
public class SourceAssignmentExpression
  extends SourceExpression
{
  /**
   * The operator code of the simple assignment, <code>=</code>.
   */
  public static final int OP_ASSIGN = 6;

  /**
   * @param operator the operator code; OP_ASSIGN
   * @param left the variable assigned
   * @param right the value
   */
  public SourceAssignmentExpression(int operator, SourceExpression left, SourceExpression right)
  {
    super(null);
    // Any operator other than the simple assignment throws in this stub, while the javatools model
    // also represents compound assignments such as +=.
    if (operator != OP_ASSIGN)
      throw new IllegalArgumentException("Unknown assignment operator code: " + operator);
    _left = left;
    _right = right;
  }

  @Override
  public String getText()
  {
    return _left.getText() + " = " + _right.getText();
  }

  private final SourceExpression _left;
  private final SourceExpression _right;
}
