package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

/**
 * Splits a text into tokens. Stand-in for outside code: a small working
 * replacement written from the callers in this tree.
 */
public interface Lexer
{
  /**
   * Sets the text to lex.
   * @param textBuffer the text, or null
   */
  public void setTextBuffer(ReadTextBuffer textBuffer);

  /**
   * Moves the lexer to an offset of the text.
   * @param offset the offset where the next token is looked for
   */
  public void setPosition(int offset);

  /**
   * Creates a token for {@link #lex} to fill in.
   */
  public LexerToken createLexerToken();

  /**
   * Reads the next token.
   * @param token the token to fill in
   * @return the token code; 0 at the end of the text
   */
  public int lex(LexerToken token);
}
