package oracle.javatools.parser.java.v2.model;

/**
 * A comment (not a doc comment), held as its Java text.  Stand-in for outside
 * code, part of the plain-text source model.
 */
public class SourceLexicalComment
  extends SourceElement
{
  /**
   * @param text the comment with its delimiters
   */
  public SourceLexicalComment(String text)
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
