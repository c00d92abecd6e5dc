package oracle.bali.xml.dom.buffer.lexer;

import oracle.bali.xml.share.text.XmlReadTextSource;

/**
 * A {@link LexerStreamingInput} over an XML text source: the characters are
 * read from the text source as it is when they are read.
 */
public class XMLTextSourceStreamingInput
  implements LexerStreamingInput
{
  /**
   * Creates an input over a text source, at position 0.
   * @param textSource the text to read
   */
  public XMLTextSourceStreamingInput(XmlReadTextSource textSource)
  {
    // The source is held by reference, not copied, so later reads see edits made to it after this
    // input was created.
    _textSource = textSource;
  }

  /**
   * Returns the text source read.
   */
  public XmlReadTextSource getTextSource()
  {
    return _textSource;
  }

  /**
   * {@inheritDoc}
   */
  public void setPosition(int position)
  {
    _position = position;
  }

  private final XmlReadTextSource _textSource;
  private int _position;
}
