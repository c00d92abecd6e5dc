package oracle.bali.xml.share.text;

/**
 * XmlLexerToken provides information about a single lexical token identified
 * by the lexer.
 *
 * @see XmlLexer
 */
public interface XmlLexerToken
{
  /**
   * The token code. TK_EOF is 0 and TK_NOT_FOUND is -1; other codes come from the lexer.
   */
  public int getToken();

  public int getStartOffset();

  public int getEndOffset();

}
