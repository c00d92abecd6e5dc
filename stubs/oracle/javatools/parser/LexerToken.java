package oracle.javatools.parser;

/**
 * One token found by a Lexer: its code and its range in the text. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public interface LexerToken
{
  /**
   * Returns the token code; 0 is the end of the text, other codes come from the
   * lexer.
   */
  public int getToken();

  /**
   * Returns the offset where the token starts.
   */
  public int getStartOffset();

  /**
   * Returns the offset just after the token.
   */
  public int getEndOffset();
}
