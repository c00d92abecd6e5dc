package oracle.bali.xml.dom.buffer.lexer;

/**
 * The characters a streaming lexer reads, one at a time, from a position that
 * the lexer may move.
 * @see oracle.bali.xml.share.text.XmlStreamingLexer
 */
public interface LexerStreamingInput
{
  /**
   * Moves the position of the next character to read.
   * @param position the new position, from 0 to the length of the input
   */
  public void setPosition(int position);
}
