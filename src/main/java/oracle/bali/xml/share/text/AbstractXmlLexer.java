package oracle.bali.xml.share.text;

import oracle.bali.xml.dom.buffer.lexer.XMLTextSourceStreamingInput;

/**
 * AbstractXmlLexer can be used to hide implementation details for an
 * XML lexer.  Only {@link #lex} and {@link #backup} methods must be
 * implemented; the text source and position are handled through an
 * {@link XMLTextSourceStreamingInput}.
 */

public abstract class AbstractXmlLexer implements XmlLexer
{

  /**
   * Construct a new AbstractXmlLexer.
   */
  public AbstractXmlLexer()
  {
  }

  /**
   * Sets the text source to lex over, creating a new streaming input
   * for it.
   *
   * @param   source the text source
   */
  public void setTextSource( XmlReadTextSource source )
  {
    // Every call makes a fresh streaming input, even for the same source. This is what makes a
    // repeated call act as the reset that the XmlLexer contract requires.
    streamingInput = new XMLTextSourceStreamingInput(source);
  }
    
  public XmlReadTextSource getTextSource( )
  {
    // Throws NullPointerException until setTextSource has been called. The same holds for
    // setPosition.
    return getStreamingInput().getTextSource();
  }
      
  /**
   * Move the lexer position.
   * @param position new absolute position.
   */
  public void setPosition(int position)
  {
    getStreamingInput().setPosition(position);
  }

  /**
   * Creates a new lexer token.
   */
  public XmlLexerToken createLexerToken()
  {
    // Subclasses may override this to supply their own token type. The default token starts with
    // every field at zero.
    return new DefaultXmlLexerToken();
  }

  /**
   * Gets the next token.
   * @param token the next token
   * @return the integer code identifying the token
   */
  public abstract int lex(XmlLexerToken token);
 

  /**
   * Backup the lexer position to before the last token read.
   */
  public abstract void backup();

        
  protected XMLTextSourceStreamingInput getStreamingInput()
  {
    return streamingInput;
  }

  /**
   * A plain mutable holder that lex fills in. There are no checks tying the start offset to the
   * end offset.
   */
  public static class DefaultXmlLexerToken implements XmlLexerToken {

    public int getToken()
    {
      return this.token;
    }
    public void setToken( int token )
    {
      this.token = token;
    }
    public int getStartOffset()
    {
      return this.startOffset;
    }
    public void setStartOffset( int startOffset )
    {
      this.startOffset = startOffset;
    }
    public int getEndOffset()
    {
      return this.endOffset;
    }
    public void setEndOffset( int endOffset )
    {
      this.endOffset = endOffset;
    }
    protected int token;
    protected int startOffset;
    protected int endOffset;
  }

  private XMLTextSourceStreamingInput streamingInput = null;
}
