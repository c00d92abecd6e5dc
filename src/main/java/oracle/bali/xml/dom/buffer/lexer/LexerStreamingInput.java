package oracle.bali.xml.dom.buffer.lexer;

/**
 * The characters a streaming lexer reads, one at a time, from a position that
 * the lexer may move.
 * @see oracle.bali.xml.share.text.XmlStreamingLexer
 */
public interface LexerStreamingInput
{
  /**
   * Reads the character at the current position and moves past it.
   * @return the character, or -1 at the end of the input
   */
  public int read();

  /**
   * Returns the position of the next character to read.
   */
  public int getPosition();

  /**
   * Moves the position of the next character to read.
   * @param position the new position, from 0 to the length of the input
   */
  public void setPosition(int position);
}
