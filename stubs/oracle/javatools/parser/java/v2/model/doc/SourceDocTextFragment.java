package oracle.javatools.parser.java.v2.model.doc;

import oracle.javatools.parser.java.v2.model.SourceElement;

/**
 * A piece of text of a doc comment.  Stand-in for outside code, part of the
 * plain-text source model.
 */
public class SourceDocTextFragment
  extends SourceElement
{
  /**
   * @param text the text; may hold line ends
   */
  public SourceDocTextFragment(String text)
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
