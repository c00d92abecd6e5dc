package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

/**
 * The base of a Lexer: keeps the text and the position, which subclasses read
 * and move directly. Subclasses implement {@link #lex}.
 * Stand-in for outside code: a small working replacement written from the
 * callers in this tree.
 */
public abstract class AbstractLexer
  implements Lexer
{
  /**
   * {@inheritDoc}
   */
  public void setTextBuffer(ReadTextBuffer textBuffer)
  {
    this.textBuffer = textBuffer;
  }

  /**
   * {@inheritDoc}
   */
  public void setPosition(int offset)
  {
    currentPos = offset;
  }

  /**
   * Creates a {@link DefaultLexerToken}.
   */
  public LexerToken createLexerToken()
  {
    return new DefaultLexerToken();
  }

  /**
   * A plain mutable token that lex fills in.
   */
  public static class DefaultLexerToken
    implements LexerToken
  {
    /**
     * {@inheritDoc}
     */
    public int getToken()
    {
      return _token;
    }

    /**
     * Sets the token code.
     * @param token the code
     */
    public void setToken(int token)
    {
      _token = token;
    }

    /**
     * {@inheritDoc}
     */
    public int getStartOffset()
    {
      return _startOffset;
    }

    /**
     * Sets the start offset.
     * @param startOffset the offset where the token starts
     */
    public void setStartOffset(int startOffset)
    {
      _startOffset = startOffset;
    }

    /**
     * {@inheritDoc}
     */
    public int getEndOffset()
    {
      return _endOffset;
    }

    /**
     * Sets the end offset.
     * @param endOffset the offset just after the token
     */
    public void setEndOffset(int endOffset)
    {
      _endOffset = endOffset;
    }

    private int _token;
    private int _startOffset;
    private int _endOffset;
  }

  /**
   * The text being lexed.
   */
  protected ReadTextBuffer textBuffer;

  /**
   * The offset of the next character to read.
   */
  protected int currentPos;
}
