package oracle.javatools.parser.java.v2.model.expression;

import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * An expression, held as its Java text.  Stand-in for outside code, part of
 * the plain-text source model.
 */
public class SourceExpression
  extends SourceElement
{
  /**
   * @param text the expression as written in Java
   */
  public SourceExpression(String text)
  {
    _text = text;
  }

  @Override
  public String getText()
  {
    return _text;
  }

  private final String _text;
}
