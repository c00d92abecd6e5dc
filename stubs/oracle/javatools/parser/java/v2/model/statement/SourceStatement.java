package oracle.javatools.parser.java.v2.model.statement;

import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * A statement, held as its Java text (with its semicolon).  Stand-in for
 * outside code, part of the plain-text source model.
 */
public class SourceStatement
  extends SourceElement
{
  /**
   * @param text the statement as written in Java
   */
  public SourceStatement(String text)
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
